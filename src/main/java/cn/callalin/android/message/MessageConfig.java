package cn.callalin.android.message;

import cn.callalin.android.message.api.data.MessageRootData;
import cn.callalin.android.message.menu.ChatTabMenuProvider;
import cn.callalin.android.message.web.db.MessageDb;
import cn.callalin.android.message.web.db.entity.MercuryMessageEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings of the message centre: hidden tabs, the chat tab's menu, and what is done with the
 * messages that a sync receives.
 */
public class MessageConfig {

    private static final MessageConfig instance = new MessageConfig();
    private static final MessageHandler messageHandler = new MessageHandler();

    private final List<Integer> hideTabs = new ArrayList<>();
    private ChatTabMenuProvider chatTabMessageMenuConfigProvider;

    public static MessageConfig getInstance() {
        return instance;
    }

    public static MessageConfig getConfig() {
        return instance;
    }

    public static MessageHandler getMessageHandler() {
        return messageHandler;
    }

    public List<Integer> getHideTabs() {
        return hideTabs;
    }

    public ChatTabMenuProvider getChatTabMessageMenuConfigProvider() {
        return chatTabMessageMenuConfigProvider;
    }

    /**
     * Stores received messages. Messages of the public group 1 belong to nobody; the others to
     * the user they were fetched for.
     */
    public static class MessageHandler {
        public void handleMessages(MessageRootData data, String callalinId) {
            List<MercuryMessageEntity> items = data.getItemList();
            if (items == null || items.isEmpty()) {
                return;
            }
            for (MercuryMessageEntity item : items) {
                if (item.getGroupType() != 1) {
                    item.setUserId(callalinId);
                }
            }
            MessageDb.insert(items);
        }
    }
}
