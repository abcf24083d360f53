package cn.callalin.android.voyager.lib.business.ucenter.profile.api;

import java.util.ArrayList;
import java.util.List;

import cn.callalin.android.account.AccountManager;
import cn.callalin.android.account.api.data.UpdateUserInfo;
import cn.callalin.android.account.data.AuthUser;
import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.http.HttpParam;
import cn.callalin.android.voyager.lib.base.api.ApiConfig;

/**
 * Saves the profile that UserProfileActivity edits; once the server takes it, the account's user is
 * updated (which broadcasts ACTION_PROFILE_UPDATE).
 */
public class UserProfileApi extends ApiConfig {

    public void updateUserInfo(UpdateUserInfo info, String largeAvatar) throws InternalException, ApiException, HttpException {
        List<HttpParam> params = new ArrayList<>();
        params.add(new HttpParam("nickname", info.getNickname()));
        params.add(new HttpParam("gender", info.getGender() == null ? "" : info.getGender().name()));
        params.add(new HttpParam("avatar", info.getAvatar()));
        params.add(new HttpParam("largeAvatar", largeAvatar));
        params.add(new HttpParam("cityName", info.getCityName()));
        params.add(new HttpParam("cityCode", info.getCityCode()));
        postMultipart("/api/open/user/update-profile.htm", params);
        keepAccountInfo(info);
    }

    public void updateDescription(UpdateUserInfo info) throws InternalException, ApiException, HttpException {
        List<HttpParam> params = new ArrayList<>();
        params.add(new HttpParam("description", info.getDescription()));
        postMultipart("/api/open/user/update-description.htm", params);
        keepAccountInfo(info);
    }

    // The page edits no birthday or WeChat binding: the account keeps its own.
    private void keepAccountInfo(UpdateUserInfo info) {
        AuthUser user = AccountManager.getInstance().getUser();
        if (user != null) {
            info.setBirthday(user.getBirthday());
            info.setWeChatUserEntity(user.getWeChatUserEntity());
        }
        AccountManager.getInstance().updateUserInfo(info);
    }
}
