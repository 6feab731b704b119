/*
 * Saves the user's nickname, gender and age by posting them to user/set_basic_information, then
 * applies the result. On a 2xx response with status SUCCESS, it marks basic information as set,
 * stores the returned values in SdkPrefs and refreshes the activity's individual fragment. On any
 * other status, it may show a bad-nickname or duplicated-nickname dialog, depending on the
 * returned errors. In both cases the response also goes to the fragment when that fragment is an
 * IndividualPageV4Fragment. requestWithoutAdapter forwards to request with null in the adapter
 * position.
 */
package app.fennetia.sdk.control;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.fennetia.sdk.MainPageV4Activity;
import app.fennetia.sdk.SdkPrefs;
import app.fennetia.sdk.ViewUtils;
import app.fennetia.sdk.dialog.DialogFactory;
import app.fennetia.sdk.fragment.IndividualPageV4Fragment;
import app.fennetia.sdk.result.UserSetBasicInformationResult;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public class UserSetBasicInformationControl {
    private static final String TAG = UserSetBasicInformationControl.class.getName();

    private interface Service {
        @FormUrlEncoded
        @POST("user/set_basic_information")
        Call<UserSetBasicInformationResult> getResult(
                @Field("nickname") String nickname,
                @Field("gender") int gender,
                @Field("age") int age
        );
    }

    /**
     * Start runs before the call is built; nickname, gender and age are sent exactly as given,
     * with no range or empty checks here.
     */
    public static void request(final MainPageV4Activity activity, final Fragment fragment, RecyclerView.Adapter rvIndividualFragmentAdapter, Retrofit retrofit, final ControlCallback start, final ControlCallback finish, String nickname, int gender, int age) {
        if (start != null) start.run();
        Service service = retrofit.create(Service.class);

        Call<UserSetBasicInformationResult> call = service.getResult(nickname, gender, age);

        call.enqueue(new RetryCallback<UserSetBasicInformationResult>(activity, call) {
            @Override
            public void onResponse(Call<UserSetBasicInformationResult> call, Response<UserSetBasicInformationResult> response) {
                try {
                    if (response.isSuccessful()) {
                        // The status must equal "SUCCESS" exactly, and case matters; the body and
                        // its status are assumed non-null, since only IllegalStateException is
                        // caught.
                        if (response.body().getStatus().equals("SUCCESS")) {
                            // Both preference writes happen before the refresh, so the refresh
                            // runs after the stored values have been updated.
                            SdkPrefs.setIsSetBasicInformation(activity, true);
                            SdkPrefs.saveBasicInformation(activity, response.body());
                            if (activity instanceof MainPageV4Activity) {
                                activity.individualFragment.refresh();
                            }
                        } else {
                            // The bad-nickname check comes first: if both a bad nickname and the
                            // duplicate flag are present, only the bad-nickname dialog appears; if
                            // errors is null or neither is set, no dialog is shown.
                            if (response.body().getErrors() != null) {
                                if (response.body().getErrors().getBad_nickname() != null) {
                                    DialogFactory.createBadNicknameDialog(activity).show();
                                } else if (response.body().getErrors().isDuplicated_nickname()) {
                                    DialogFactory.createDuplicatedNicknameDialog(activity).show();
                                }
                            }
                        }

                        // Runs for SUCCESS and other statuses alike, after any refresh or dialog;
                        // a null fragment, or one of any other type, is skipped.
                        if (fragment != null && fragment instanceof IndividualPageV4Fragment) {
                            ((IndividualPageV4Fragment) fragment).onSetBasicInformationResult(response.body());
                        }
                    }
                } catch (IllegalStateException e) {
                    ViewUtils.reportException(new Exception(TAG + " start. " + e.getMessage()));
                }

                // The base onResponse runs after all handling, including when the response was not
                // 2xx.
                super.onResponse(call, response);
            }

            @Override
            public void finish() {
                // The caller's finish callback runs before the base finish.
                if (finish != null) finish.run();
                super.finish();
            }
        });
    }

    /**
     * Overload for callers with no adapter: every other argument is forwarded to request
     * unchanged.
     */
    public static void requestWithoutAdapter(final MainPageV4Activity activity, final Fragment fragment, Retrofit retrofit, final ControlCallback start, final ControlCallback finish, String nickname, int gender, int age) {
        request(activity, fragment, null, retrofit, start, finish, nickname, gender, age);
    }
}
