/*
 * Profile page for the logged-in user, showing avatar, nickname, gender, bound phone and
 * description as rows that each open an editor. Every edit follows one pattern: the AuthUser
 * object is changed in place, the rows are redrawn, and saveUserInfo pushes the whole profile in
 * the background, with a rollback that restores the old value if the push throws. Nickname and
 * description come back from fragment pages through onActivityResult, and gender is picked in a
 * dialog. The avatar goes through camera or album, then a clip step, then an upload run by a
 * loading dialog. The phone row hands off to the account manager.
 */
package cn.callalin.android.voyager.lib.business.ucenter.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.callalin.android.account.AccountManager;
import cn.callalin.android.account.api.data.Gender;
import cn.callalin.android.account.api.data.UpdateUserInfo;
import cn.callalin.android.account.data.AuthUser;
import cn.callalin.android.core.api.ImageUploadResult;
import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.core.permission.model.PermissionsResult;
import cn.callalin.android.core.utils.DimenUtils;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.ToastUtils;
import cn.callalin.android.core.utils.PermissionUtils;
import cn.callalin.android.voyager.lib.R;
import cn.callalin.android.voyager.lib.base.FragmentContainerActivity;
import cn.callalin.android.voyager.lib.base.BaseActivity;
import cn.callalin.android.voyager.lib.business.ucenter.profile.api.AvatarUploadApi;
import cn.callalin.android.voyager.lib.business.ucenter.profile.api.UserProfileApi;
import cn.callalin.android.voyager.lib.business.ucenter.profile.clip.PhotoHelper;
import cn.callalin.android.voyager.lib.business.ucenter.profile.view.SettingItem;
import cn.callalin.android.voyager.lib.framework.login.AccountHelper;
import cn.callalin.android.voyager.lib.framework.login.AuthUserListenerAdapter;
import cn.callalin.android.voyager.lib.framework.dialog.ListDialog;
import cn.callalin.android.voyager.lib.framework.dialog.LoadingDialogManager;
import cn.callalin.android.voyager.lib.framework.widget.CommonToolBar;


import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 用户个人信息(资料)页面
 */
public class UserProfileActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes for the two edit pages. The photo flow uses the literal codes 1990, 1988 and
     * 1989 in onActivityResult, so any new code must avoid those values.
     */
    private final static int CODE_NICKNAME = 1983;//用户昵称
    private final static int CODE_DESCRIPTION = 1987;//个人简介

    /**
     * Read once in initViews; the edit flows change its fields directly, and pushUserInfo reads
     * every value it sends from here.
     */
    private AuthUser authUser;//登录用户信息

    private CommonToolBar toolBar;//工具栏

    private SettingItem avatarItem;//个人头像
    private SettingItem nickNameItem;//呢称
    private SettingItem genderItem;//性别
    private SettingItem phoneItem;//绑定手机号码
    private SettingItem introItem;//个人简介

    /**
     * Holds the clipped avatar file from onActivityResult until the upload. While it is non-null,
     * refreshViews shows this file instead of the account avatar, and it is cleared after every
     * upload attempt.
     */
    private File cameraFile;

    /**
     * Label handed to the clip page: "重拍" on the camera path, "取消" on the album path. A cancelled
     * clip returns a label, and onActivityResult reopens the camera or the album to match it.
     */
    private String photoAction;


    /**
     * The page opens only after AccountHelper reports a login. A context that is not an Activity
     * needs FLAG_ACTIVITY_NEW_TASK to start an activity.
     */
    public static void start(final Context context) {
        AccountHelper.requireLogin("个人编辑", new AuthUserListenerAdapter() {
            @Override
            public void onLogin(AuthUser authUser) {
                Intent intent = new Intent(context, UserProfileActivity.class);
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When no user is logged in, no layout or views are created, so the activity shows
        // nothing.
        if (AccountHelper.isLoggedIn()) {
            setContentView(R.layout.vyg__user_profile_activity);
            initViews();
        }
    }

    private void initViews() {
        authUser = AccountManager.getInstance().getUser();

        toolBar = (CommonToolBar) findViewById(R.id.common_toolbar);
        toolBar.setTitle("个人资料");
        toolBar.setLeftIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserProfileActivity.this.finish();
            }
        });

        avatarItem = (SettingItem) findViewById(R.id.setting_item_avatar);
        // The default drawable and the 70dp size, converted to pixels, are the same ones
        // refreshViews uses.
        avatarItem.setRightIconImage(authUser.getAvatar(), R.drawable.vyg__user_avatar_default, DimenUtils.dpToPx(70.0F));
        avatarItem.setOnClickListener(this);

        nickNameItem = (SettingItem) findViewById(R.id.setting_item_nick_name);
        nickNameItem.setDesc(authUser.getNickname());
        nickNameItem.setOnClickListener(this);

        genderItem = (SettingItem) findViewById(R.id.setting_item_gender);
        // As in refreshViews, a missing gender is shown with the female label.
        genderItem.setDesc(genderLabel((authUser.getGender() == null ? Gender.Female : authUser.getGender()).name()));
        genderItem.setOnClickListener(this);

        phoneItem = (SettingItem) findViewById(R.id.setting_item_bind_phone_number);
        phoneItem.setDesc(authUser.getPhone());
        phoneItem.setOnClickListener(this);

        introItem = (SettingItem) findViewById(R.id.setting_item_introduce);
        introItem.setDesc(authUser.getDescription());
        introItem.setOnClickListener(this);
    }

    /**
     * Also called from the avatar upload task, so view updates are posted through ToastUtils.post
     * rather than run inline. A null authUser leaves the views as they are.
     */
    private void refreshViews() {
        ToastUtils.post(new Runnable() {
            @Override
            public void run() {
                if (authUser != null) {

                    if (cameraFile != null) {
                        avatarItem.setRightIconImage(cameraFile.getAbsolutePath(), R.drawable.vyg__user_avatar_default, DimenUtils.dpToPx(70.0F));
                    } else {
                        avatarItem.setRightIconImage(authUser.getAvatar(), R.drawable.vyg__user_avatar_default, DimenUtils.dpToPx(70.0F));
                    }

                    nickNameItem.setDesc(authUser.getNickname());


                    if (authUser.getGender() == null) {
                        genderItem.setDesc(genderLabel(Gender.Female.name()));
                    } else {
                        genderItem.setDesc(genderLabel(authUser.getGender().name()));
                    }

                    introItem.setDesc(authUser.getDescription());
                }
            }
        });
    }


    @Override
    public String getStatName() {
        return "个人资料";
    }

    @Override
    public void onClick(View view) {
        // Rows are matched by identity against the views looked up in initViews; a click on
        // anything else does nothing.
        if (view == avatarItem) {

            showAvatarChoices(this);

        } else if (view == nickNameItem) {

            editNickname();

        } else if (view == genderItem) {

            chooseGender();

        } else if (view == phoneItem) {

            AccountManager.getInstance().startAccountSafe(this);

        } else if (view == introItem) {

            editDescription();

        }
    }

    private void showAvatarChoices(final Activity activity) {
        List<ListDialog.ListItem> actions = new ArrayList<ListDialog.ListItem>();
        // The camera path needs both CAMERA and WRITE_EXTERNAL_STORAGE granted. photoAction is set
        // before the camera opens so the clip page receives the matching label.
        actions.add(new ListDialog.ListItem("拍照上传", view -> {
            PermissionUtils.requestPermissions(UserProfileActivity.this, (PermissionsResult result) -> {
                if (result.getGrantedAll()) {
                    photoAction = "重拍";
                    PhotoHelper.openCamera(activity);
                } else {
                    ToastUtils.showToast("拍照权限申请失败");
                }
            }, new String[]{"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE"});
        }));
        // The album path requests no permission before opening.
        actions.add(new ListDialog.ListItem("本地上传", v -> {
            photoAction = "取消";
            PhotoHelper.openAlbum(activity);
        }));
        showDialog(actions);
    }

    private void editNickname() {
        Bundle bundle = new Bundle();
        // The current nickname goes out under "__nickname__", the same key read back in
        // onActivityResult.
        bundle.putString("__nickname__", authUser.getNickname());
        Intent intent = FragmentContainerActivity.createIntent(
                this,
                new FragmentContainerActivity.PageParam()
                        .fragmentClass(NicknameEditFragment.class.getName())
                        .extras(bundle)
                        .stateName("修改昵称"));
        startActivityForResult(intent, CODE_NICKNAME);
    }

    private void chooseGender() {
        List<ListDialog.ListItem> genders = new ArrayList<ListDialog.ListItem>();
        genders.add(new ListDialog.ListItem("男", view -> updateGender(Gender.Male)));
        genders.add(new ListDialog.ListItem("女", view -> updateGender(Gender.Female)));
        showDialog(genders);
    }

    /**
     * Optimistic update: the new gender shows at once, and the old one, possibly null, is captured
     * for the rollback. Picking the current gender again still triggers a save.
     */
    private void updateGender(Gender gender) {
        Gender oldGender = authUser.getGender();
        authUser.setGender(gender);
        refreshViews();
        // isDesc false sends the save through updateUserInfo.
        saveUserInfo(false, () -> authUser.setGender(oldGender));
    }

    private void editDescription() {
        Bundle bundle = new Bundle();
        bundle.putString("__description__", authUser.getDescription());
        Intent intent = FragmentContainerActivity.createIntent(
                this,
                new FragmentContainerActivity.PageParam()
                        .fragmentClass(DescriptionEditFragment.class.getName())
                        .extras(bundle)
                        .stateName("个人简介"));
        startActivityForResult(intent, CODE_DESCRIPTION);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK applies edits. A description page closed by its back icon returns no
        // data, so the cancelled branch below does not run either.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CODE_NICKNAME:
                    // Same pattern as gender: set the new value, redraw, then save with a rollback
                    // to the captured nickname.
                    String newNickname = data.getStringExtra("__nickname__");
                    final String oldNickname = authUser.getNickname();
                    authUser.setNickname(newNickname);
                    refreshViews();
                    saveUserInfo(false, () -> authUser.setNickname(oldNickname));
                    break;
                case CODE_DESCRIPTION:
                    String newDesc = data.getStringExtra("__description__");
                    final String oldDesc = authUser.getDescription();
                    authUser.setDescription(newDesc);
                    refreshViews();
                    // The description is the only field saved with isDesc true, which routes it to
                    // updateDescription instead of updateUserInfo.
                    saveUserInfo(true, () -> authUser.setDescription(oldDesc));
                    break;
                // Camera and album results both go to the clip page with the current photoAction;
                // a null file ends the flow with no message.
                case 1990:
                    // photo taken with the camera
                    File camera = PhotoHelper.getCameraResult(requestCode, resultCode, data);
                    if (camera != null) {
                        PhotoHelper.openClip(this, camera, photoAction);
                    }
                    break;
                case 1988:
                    // photo picked from the album
                    File album = PhotoHelper.getAlbumResult(requestCode, resultCode, data);
                    if (album != null) {
                        PhotoHelper.openClip(this, album, photoAction);
                    }
                    break;
                case 1989:
                    // clipped avatar
                    cameraFile = PhotoHelper.getClipResult(requestCode, resultCode, data);
                    if (cameraFile != null) {
                        uploadAvatar();
                    } else {
                        ToastUtils.showToast("选取失败");
                    }
                    break;
                default:
            }
        } else if (resultCode == RESULT_CANCELED && data != null) {
            photoAction = data.getStringExtra("__extra_left_photo_text__");
            if ("重拍".equalsIgnoreCase(photoAction)) {
                PhotoHelper.openCamera(this);
            } else if ("取消".equalsIgnoreCase(photoAction)) {
                PhotoHelper.openAlbum(this);
            }
        }
    }

    private void uploadAvatar() {
        // Without a user nothing is uploaded and no dialog is shown.
        if (authUser != null) {
            new LoadingDialogManager(this).show(new LoadingDialogManager.Task() {
                @Override
                public void run() throws Exception {
                    // Errors map to toasts: HttpException shows a network timeout, ApiException
                    // shows the server's message, and anything else shows a generic upload
                    // failure.
                    try {
                        if (cameraFile != null) {
                            if (cameraFile.exists()) {
                                AvatarUploadApi avatarUploadApi = new AvatarUploadApi();
                                // The file is read scaled before upload, and the returned URL is
                                // stored as both the avatar and the large avatar.
                                byte[] data = PhotoHelper.readScaledBytes(cameraFile);

                                ImageUploadResult uploadResult = avatarUploadApi.uploadImage(data);
                                // Captured before the overwrite so the rollback can restore both
                                // avatar fields to it.
                                final String oldAvatar = authUser.getAvatar();
                                authUser.setAvatar(uploadResult.getUrl());
                                authUser.setLargeAvatar(uploadResult.getUrl());
                                refreshViews();
                                cameraFile = null;

                                saveUserInfo(false, () -> {
                                    authUser.setAvatar(oldAvatar);
                                    authUser.setLargeAvatar(oldAvatar);
                                });

                                // This toast follows only the upload. The profile save is still
                                // running in the background, and if it fails it shows its own
                                // message and rolls the avatar back.
                                ToastUtils.showToast("上传成功");
                            } else {
                                ToastUtils.showToast("找不到要上传的头像");
                            }
                        }
                    } catch (HttpException e) {
                        LogUtils.debug("Exception", e);
                        ToastUtils.showToast("网络超时");
                    } catch (ApiException e) {
                        LogUtils.debug("Exception", e);
                        ToastUtils.showToast(e.getMessage());
                    } catch (Exception e) {
                        LogUtils.debug("Exception", e);
                        ToastUtils.showToast("上传的头像失败");
                    } finally {
                        // The file is dropped whatever the outcome, so refreshViews goes back to
                        // the account avatar, and a retry needs a new pick.
                        cameraFile = null;
                    }
                }
            }, "正在上传...");
        }
    }

    /**
     * Saves in the background through CallalinConfig.executeTask. On any exception it shows "更新失败"
     * and posts the rollback, which may be null. A rollback is followed by a redraw of the page.
     */
    private void saveUserInfo(final boolean isDesc, final Runnable callback) {
        CallalinConfig.executeTask(new Runnable() {
            @Override
            public void run() {
                try {
                    pushUserInfo(isDesc);
                } catch (Exception e) {

                    ToastUtils.showToast("更新失败");
                    ToastUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.run();
                                refreshViews();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Sends a snapshot of every profile field, not only the changed one, so each save also
     * re-sends the other current values.
     */
    private void pushUserInfo(boolean isDesc) throws InternalException, ApiException, HttpException {
        UpdateUserInfo info = new UpdateUserInfo();
        info.setAvatar(authUser.getAvatar());
        info.setNickname(authUser.getNickname());
        info.setGender(authUser.getGender());
        info.setCityName(authUser.getCityName());
        info.setCityCode(authUser.getCityCode());
        info.setDescription(authUser.getDescription());

        if (isDesc) {
            new UserProfileApi().updateDescription(info);
        } else {
            // The large avatar is sent only on this path; a description save does not send it.
            new UserProfileApi().updateUserInfo(info, authUser.getLargeAvatar());
        }
    }

    /**
     * Any name other than Female, compared case-insensitively, maps to "男"; for example "FEMALE"
     * gives "女" and "Male" gives "男".
     */
    private String genderLabel(String genderName) {
        return Gender.Female.name().equalsIgnoreCase(genderName) ? "女" : "男";
    }

    /**
     * Shows a centred list with no cancel button; the user dismisses it with back or a tap
     * outside.
     */
    private void showDialog(List<ListDialog.ListItem> listItems) {
        ListDialog.DialogOptions dialogOptions = new ListDialog.DialogOptions()
                .setGravity(ListDialog.ListGravity.CENTER)
                .setShowCancel(false);
        ListDialog dialog = new ListDialog(this, dialogOptions, listItems);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
}
