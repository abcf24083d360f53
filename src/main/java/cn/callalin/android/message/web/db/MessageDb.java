package cn.callalin.android.message.web.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.annotation.RestrictTo;

import cn.callalin.android.account.AccountManager;
import cn.callalin.android.account.data.AuthUser;
import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.core.db.DataMapper;
import cn.callalin.android.core.db.Db;
import cn.callalin.android.core.db.SqlQuery;
import cn.callalin.android.core.utils.CollectionUtils;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.message.MessageConfig;
import cn.callalin.android.message.MessageNotifier;
import cn.callalin.android.message.statistics.MessageStatistics;
import cn.callalin.android.message.web.util.MessageTypes;
import cn.callalin.android.message.web.data.IMExtraJsonData;
import cn.callalin.android.message.web.db.entity.MercuryMessageEntity;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * 消息数据库操作类
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class MessageDb {

    private static final String MESSAGE_DB = "mercury_web_db";
    private static final String TABLE = "t_mercury_message";
    private static final int DB_VERSION = 1;
    private static Db db = new Db(MESSAGE_DB, DB_VERSION, CallalinConfig.getContext());

    private MessageDb() {
    }

    /**
     * 插入一条消息（如果已存在相同item_id的消息则更新）
     *
     * @param entity 消息实体
     * @return 返回插入或更新后的实体，如果结果为空则返回<code>null</code>
     */
    public static MercuryMessageEntity insert(MercuryMessageEntity entity) {
        List<MercuryMessageEntity> data = new ArrayList<>();
        data.add(entity);
        List<MercuryMessageEntity> list = MessageDb.insert(data);
        return CollectionUtils.isEmpty(list) ? null : list.get(0);
    }

    /**
     * 更新消息
     *
     * @param entity 消息实体
     */
    public static void update(MercuryMessageEntity entity) {
        if (entity != null) {
            db.save(entity);
        }
    }

    /**
     * 批量插入一组消息
     *
     * @param data 消息实体的集合
     * @return 返回已插入的消息实体集合，集合为空时返回<code>null</code>
     */
    public static synchronized List<MercuryMessageEntity> insert(List<MercuryMessageEntity> data) {
        if (CollectionUtils.isEmpty(data)) {
            return null;
        }
        for (MercuryMessageEntity entity : data) {
            String itemIdSql = "SELECT * FROM " + TABLE + " WHERE " + "item_id" + " = ?";
            MercuryMessageEntity findEntity = db.queryFirst(MercuryMessageEntity.class, SqlQuery.create(itemIdSql, entity.getItemId()));

            // IM消息：合并新旧消息的头像和标题
            handleData(entity, findEntity);

            int unreadCount = calculateNewItemUnreadCount(entity, findEntity);
            entity.setUnreadCount(unreadCount);
            if (findEntity != null) {
                entity.setUnreadCount(findEntity.getUnreadCount() + entity.getUnreadCount()); // 累加消息数量
                entity.setId(findEntity.getId());
                db.update(entity);
                LogUtils.verbose("message", "found duplicate message:" + findEntity.getExtra());
            } else {
                db.insert(entity);
            }
        }
        MessageNotifier.notifyChanged();
        return data;
    }

    private static void handleData(MercuryMessageEntity newEntity, MercuryMessageEntity findEntity) {
        if (findEntity != null && findEntity.getShowType() == 100) {
            IMExtraJsonData findObject = JSON.parseObject(findEntity.getExtra(), IMExtraJsonData.class);
            IMExtraJsonData newObject = JSON.parseObject(newEntity.getExtra(), IMExtraJsonData.class);
            String newAvatarUrl = newObject.getAvatarUrl();
            String newTitle = newObject.getTitle();
            String oldAvatarUrl = findObject.getAvatarUrl();
            String oldTitle = findObject.getTitle();
            oldAvatarUrl = StringUtils.isEmpty(newAvatarUrl) ? oldAvatarUrl : newAvatarUrl;
            oldTitle = StringUtils.isEmpty(newTitle) ? oldTitle : newTitle;
            findObject.setAvatarUrl(oldAvatarUrl);
            findObject.setTitle(oldTitle);
            newObject.setAvatarUrl(oldAvatarUrl);
            newObject.setTitle(oldTitle);

            newEntity.setExtra(JSON.toJSONString(newObject));
            findEntity.setExtra(JSON.toJSONString(findObject));
        }
    }

    private static int calculateNewItemUnreadCount(MercuryMessageEntity newEntity, MercuryMessageEntity findEntity) {
        int unreadCount = 0;
        try {
            JSONObject messageExtra = new JSONObject(newEntity.getExtra());
            if (StringUtils.isNotEmpty(messageExtra.optString("actionUrl"))) {
                unreadCount = 1;
            }
        } catch (Exception e) {
            LogUtils.debug("Mercury", e);
        }
        if (findEntity != null) {
            if (findEntity.getShowType() == 100) {
                IMExtraJsonData findObject = JSON.parseObject(findEntity.getExtra(), IMExtraJsonData.class);
                IMExtraJsonData newObject = JSON.parseObject(newEntity.getExtra(), IMExtraJsonData.class);
                if (StringUtils.isEmpty(findObject.getMessageId())) {
                    findObject.setMessageId("");
                }
                if (!findObject.getMessageId().equalsIgnoreCase(newObject.getMessageId())) {
                    unreadCount = 1;
                } else {
                    unreadCount = 0;
                }
            } else {
                unreadCount = 0;
            }
        }

        return unreadCount;
    }

    /**
     * 主分类的未读消息总数
     *
     * @param hiddenGroups 如果指定了，则需要剔除隐藏的分类
     * @return 未读消息总数
     */
    public static int getTotalUnReadCount(List<Integer> hiddenGroups) {
        return getTotalUnReadCount(hiddenGroups, null);
    }

    /**
     * 几个分类除去隐藏掉的之外，所有消息未读条数的总和
     *
     * @param hiddenGroups 如果指定了，则需要剔除隐藏的分类
     * @return 未读消息总数
     */
    public static int getTotalUnReadCount(List<Integer> hiddenGroups, String ownerUserId) {

        DataMapper<Integer> mapper = new DataMapper<Integer>() {
            @Override
            public Integer mapper(Cursor cursor) {
                return cursor.getInt(0);
            }
        };
        List<Integer> primaryGroups = MessageTypes.getPrimaryTypes();
        // 剔除隐藏的分类
        if (CollectionUtils.isNotEmpty(hiddenGroups)) {
            Iterator<Integer> it = primaryGroups.iterator();
            while (it.hasNext()) {
                Integer type = it.next();
                if (hiddenGroups.contains(type)) {
                    it.remove();
                }
            }
        }
        if (!CollectionUtils.isEmpty(primaryGroups)) {
            String groupType = MessageStatistics.join(primaryGroups);
            String callalinIdSelection = StringUtils.isEmpty(ownerUserId) ? "" : " and user_id = ?";
            String[] selectionArgs = StringUtils.isEmpty(ownerUserId) ? new String[0] : new String[]{ownerUserId};
            Integer unreadCount = db.queryValue(mapper, SqlQuery.create("SELECT SUM(" + "unread_count"
                    + ") FROM " + TABLE + " WHERE " + "group_type" + " in(" + groupType + ")" + callalinIdSelection,
                    selectionArgs));
            return unreadCount == null ? 0 : unreadCount;
        } else {
            return 0;
        }
    }

    /**
     * 查询某个分类的未读消息总数
     *
     * @param groupType 分类
     * @return 未读消息总数
     */
    private static int getGroupTotalUnReadCount(String ownerUserid, int groupType) {
        if (MessageConfig.getInstance().getHideTabs().contains(groupType)) {    // 如果是被隐藏的Tab，则不显示未读数
            return 0;
        }
        DataMapper<Integer> mapper = new DataMapper<Integer>() {
            @Override
            public Integer mapper(Cursor cursor) {
                return cursor.getInt(0);
            }
        };
        if (groupType == 1) {
            return db.queryValue(mapper, SqlQuery.create("SELECT SUM(" + "unread_count" + ") FROM " + TABLE + " WHERE " + "group_type" + "=1 "));
        } else {
            if (StringUtils.isEmpty(ownerUserid)) {
                return 0;
            }
            return db.queryValue(mapper, SqlQuery.create("SELECT SUM(" + "unread_count" + ") FROM " + TABLE + " WHERE " + "group_type" + "=?  AND user_id=?", String.valueOf(groupType), ownerUserid));
        }
    }

    public static int getCurrentUserGroupTotalUnReadCount(int groupType) {
        AuthUser user = AccountManager.getInstance().getUser();
        String ownerId = user == null ? null : user.getCallalinId();
        return getGroupTotalUnReadCount(ownerId, groupType);
    }

    public static List<MercuryMessageEntity> getCurrentUserGroupMessageList(int groupType, long time, int offset) {
        AuthUser user = AccountManager.getInstance().getUser();
        String ownerId = user == null ? null : user.getCallalinId();
        return getGroupMessageList(ownerId, groupType, time, offset);
    }

    /**
     * 根据groupType查询消息
     *
     * @param groupType 分类
     * @return 消息列表
     */
    private static List<MercuryMessageEntity> getGroupMessageList(String ownerId, int groupType, long time, int offset) {
        if (time <= 0) {
            time = Long.MAX_VALUE;
        }

        List<MercuryMessageEntity> data = null;
        if (groupType == 1) {
            data = db.queryList(MercuryMessageEntity.class, SqlQuery.create("SELECT * FROM " + TABLE + " WHERE " + "group_type" + " = 1"
                            + " AND " + "post_time" + " <?"
                            + " ORDER by " + "post_time" + " DESC LIMIT 0"
                            + ",?",
                    String.valueOf(time), String.valueOf(offset)));
        } else {
            if (StringUtils.isEmpty(ownerId)) {
                return null;
            }
            data = db.queryList(MercuryMessageEntity.class, SqlQuery.create("SELECT * FROM " + TABLE + " WHERE " + "group_type" + "=?"
                            + " AND " + "user_id" + "=?"
                            + " AND " + "post_time" + "<?"
                            + " ORDER BY "+ "post_time" + " DESC LIMIT 0" + ",?",
                    String.valueOf(groupType), ownerId, String.valueOf(time), String.valueOf(offset)));
        }
        return data;
    }

    /**
     * 根据itemId查询消息.
     *
     * @param itemId 消息的itemId
     * @return 消息列表
     */
    public static List<MercuryMessageEntity> queryItem(String itemId) {
        String itemIdSql = "SELECT * FROM " + TABLE + " WHERE "
                + "item_id" + " = ?";
        return db.queryList(MercuryMessageEntity.class, SqlQuery.create(itemIdSql, itemId));
    }

    public static MercuryMessageEntity querySingleItem(String itemId) {
        String itemIdSql = "SELECT * FROM " + TABLE + " WHERE "
                + "item_id" + " = ?";
        List<MercuryMessageEntity> list = db.queryList(MercuryMessageEntity.class, SqlQuery.create(itemIdSql, itemId));
        return CollectionUtils.isEmpty(list) ? null : list.get(0);
    }

    /**
     * 清除指定消息的红点
     *
     * @param itemId 消息的itemId
     * @return 被清除红点的消息，没有找到时返回<code>null</code>
     */
    public static List<MercuryMessageEntity> clearRedDot(String itemId) {
        List<MercuryMessageEntity> list = queryItem(itemId);
        List<MercuryMessageEntity> result = null;
        if (!CollectionUtils.isEmpty(list)) {
            result = list;
            for (MercuryMessageEntity entity : list) {
                entity.setUnreadCount(0);
                db.update(entity);
            }
            MessageNotifier.notifyChanged();
        }
        return result;
    }

    /**
     * 将所有的消息的未读数都全部置0.
     */
    public static int clearAllRedDot() {
        ContentValues cv = new ContentValues();
        cv.put("unread_count", 0);
        int result = db.updateValues(MercuryMessageEntity.class, cv, null, null);
        MessageNotifier.notifyChanged();
        return result;
    }

    /**
     * 根据itemId删除指定的某个消息.
     *
     * @param itemId 消息的itemId
     * @return 删除的条数
     */
    public static int delete(String itemId) {
        int delete = db.delete(MercuryMessageEntity.class, " " + "item_id"
                + " = ?", new String[]{itemId});
        MessageNotifier.notifyChanged();
        return delete;
    }

    public static int clearAllGroupItems() {
        int delete = db.delete(TABLE, "1=1", new String[0]);
        MessageNotifier.notifyChanged();
        return delete;
    }

    public static int clearListWithoutIm() {
        int delete = db.delete(TABLE, "group_type" + "!=?"
                , new String[]{String.valueOf(2)});
        MessageNotifier.notifyChanged();
        return delete;
    }

    /**
     * 清除某一个类型的所有的tab的消息红点
     *
     * @param type 分类
     */
    public static void clearTabReadDots(int type) {
        ContentValues cv = new ContentValues();
        cv.put("unread_count", 0);
        db.updateValues(MercuryMessageEntity.class, cv, "group_type"
                + " = ?", new String[]{String.valueOf(type)});
        MessageNotifier.notifyChanged();
    }

    public static int clearImList() {
        int delete = db.delete(TABLE, "group_type" + "==?", new String[]{
                String.valueOf(2)});
        MessageNotifier.notifyChanged();
        return delete;
    }

}
