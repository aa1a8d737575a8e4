/*
 * Fills the "my" tab's profile header (user number, name and avatar) and opens the profile,
 * settings or wallet screens from it. Each time the fragment resumes or becomes visible again,
 * loadUserInfo emits the profile cached in preferences as JSON, then the one fetched from
 * GuildRepository, which is written back to the cache. Both values reach showUserInfo on the main
 * thread. Opening the wallet first asks WalletRepository whether a pay password is set up, then
 * routes to the wallet or to the setup screen. Both streams are disposed when the fragment's view
 * is destroyed.
 */
package cn.ixdeno.guild.main.fragment;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.schedulers.Schedulers;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixdeno.guild.AppUtils;
import cn.ixdeno.guild.R;
import cn.ixdeno.guild.contact.PreferenceConstant;
import cn.ixdeno.guild.contact.activity.UserProfileSettingActivity;
import cn.ixdeno.guild.repository.GuildRepository;
import cn.ixdeno.guild.repository.WalletRepository;
import cn.ixdeno.guild.main.activity.SettingsNewActivity;
import cn.ixdeno.guild.main.model.MainTab;
import cn.ixdeno.guild.personal.PayPasswordInitActivity;
import cn.ixdeno.guild.personal.WalletActivity;
import cn.ixdeno.guild.protocol.UserInfoProtocol;
import cn.ixdeno.guild.util.PreferenceUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.netease.nim.uikit.common.ui.imageview.HeadImageView;
import com.trello.rxlifecycle2.android.FragmentEvent;

public class MyFragment extends MainTabFragment {
    // avatar request options using the default avatar drawable
    private RequestOptions avatarOptions = new RequestOptions()
            .optionalFitCenter()
            .placeholder(R.drawable.nim_avatar_default)
            .error(R.drawable.nim_avatar_default);

    private HeadImageView headImage;
    private TextView titleLabel;
    private TextView detailLabel;

    /**
     * Ties this fragment to the container id declared for MainTab.MY.
     */
    public MyFragment() {
        setContainerId(MainTab.MY.containerId);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        onCurrent();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume so the header reflects changes made while another screen was on
        // top.
        loadUserInfo();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Switching tabs by show/hide does not call onResume, so becoming visible is a second
        // reload trigger; being hidden does nothing.
        if (!hidden) {
            loadUserInfo();
        }
    }

    @Override
    protected void initViews() {
        // With no view yet, the three view fields stay null; showUserInfo checks each one, so a
        // load that finishes then updates nothing.
        if (getView() == null) {
            return;
        }
        headImage = (HeadImageView) getView().findViewById(R.id.head_image);
        titleLabel = (TextView) getView().findViewById(R.id.head_title_label);
        detailLabel = (TextView) getView().findViewById(R.id.head_detail_label);

        getView().findViewById(R.id.headLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens profile settings for the account returned by AppUtils.
                UserProfileSettingActivity.start(getContext(), AppUtils.getAccount());
            }
        });

        getView().findViewById(R.id.settingsTextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsNewActivity.start(getContext());
            }
        });

        getView().findViewById(R.id.walletTextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWallet();
            }
        });
    }

    private void openWallet() {
        // Both callbacks below call hideLoading, so a success and an error each clear the
        // indicator.
        showLoading();
        WalletRepository.INSTANCE
                .checkInitByPayPassword()
                .compose(this.<JsonObject>bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(new Consumer<JsonObject>() {
                    @Override
                    public void accept(JsonObject json) throws Exception {
                        hideLoading();
                        // The response is expected to carry a boolean "init": true opens the
                        // wallet, false opens pay-password setup, and a missing field only shows
                        // an error toast.
                        if (json.has("init")) {
                            if (json.get("init").getAsBoolean() == true) {
                                WalletActivity.Companion.start(getContext());
                            } else {
                                PayPasswordInitActivity.Companion.start(getContext());
                            }
                        } else {
                            Toast.makeText(getContext(), "数据返回出错", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        hideLoading();
                        // Shows the failure through the base class's handleError.
                        MyFragment.this.handleError(throwable);
                    }
                });
    }

    private void loadUserInfo() {
        // concat subscribes to the network source only after the cache source completes, so cached
        // data is shown first. With a cached profile and a successful fetch, showUserInfo runs
        // twice: first with the stored values, then with the fresh ones.
        Observable.concat(
                Observable.create(new ObservableOnSubscribe<UserInfoProtocol>() {
                    @Override
                    public void subscribe(ObservableEmitter<UserInfoProtocol> emitter) throws Exception {
                        try {
                            String userInfoJsonString = PreferenceUtils.INSTANCE.getPrefString(getContext(), PreferenceConstant.KEY_CACHE_USER_INFO_GUILD, "");
                            // An empty or whitespace-only cache emits nothing, but the finally
                            // block still completes the source.
                            if (userInfoJsonString.trim().length() == 0) {
                                return;
                            }
                            // Malformed JSON throws and is swallowed by the empty catch, and a
                            // null result is skipped, so a bad cache never reaches the UI.
                            UserInfoProtocol userInfo = new Gson().fromJson(userInfoJsonString, UserInfoProtocol.class);
                            if (userInfo != null) {
                                emitter.onNext(userInfo);
                            }
                        } catch (Exception e) {

                        } finally {
                            // Completing on every path is what lets concat move on to the network
                            // request; without it the fetch would never start.
                            emitter.onComplete();
                        }
                    }
                })
                , GuildRepository.INSTANCE
                        .getUserInfo()
                        .observeOn(Schedulers.io())
                        .doOnNext(new Consumer<UserInfoProtocol>() {
                            @Override
                            public void accept(UserInfoProtocol data) throws Exception {
                                // Stores the fresh profile as JSON so the next load can show it
                                // before the network answers, and saves the phone separately under
                                // its own key.
                                PreferenceUtils.INSTANCE.setPrefString(getContext(), PreferenceConstant.KEY_CACHE_USER_INFO_GUILD, new Gson().toJson(data));
                                PreferenceUtils.INSTANCE.setPrefString(getContext(), PreferenceConstant.KEY_CACHE_USER_PHONE, String.valueOf(data.getPhone()));
                            }
                        })
        )
                .compose(this.<UserInfoProtocol>bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<UserInfoProtocol>() {
                    @Override
                    public void accept(UserInfoProtocol data) throws Exception {
                        showUserInfo(data);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A failed fetch arrives here after any cached profile has already been
                        // shown, so the header keeps the cached values.
                        MyFragment.this.handleError(throwable);
                    }
                });
    }

    private void showUserInfo(UserInfoProtocol userInfo) {
        if (this.detailLabel != null) {
            this.detailLabel.setText(String.format("ID：%s", userInfo.getUserNo()));
        }

        if (this.headImage != null) {
            // Glide.with(this) ties the request to the fragment's lifecycle; avatarOptions shows
            // the default avatar while loading and when the photo fails.
            Glide.with(this)
                    .asBitmap()
                    .load(userInfo.getPhoto())
                    .apply(avatarOptions)
                    .into(headImage);
        }

        if (this.titleLabel != null) {
            this.titleLabel.setText(userInfo.getName());
        }

    }
}
