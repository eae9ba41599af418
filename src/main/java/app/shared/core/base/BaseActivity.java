package app.shared.core.base;

import android.app.ProgressDialog;

import androidx.appcompat.app.AppCompatActivity;

import app.shared.core.api.ApiClient;

/**
 * The app's screens: a loading dialog while requests run, and their requests cancelled when the
 * screen goes away.
 */
public abstract class BaseActivity extends AppCompatActivity {

    private ProgressDialog loading;

    public void showLoading() {
        if (loading == null) {
            loading = new ProgressDialog(this);
            loading.setCancelable(false);
        }
        if (!isFinishing()) {
            loading.show();
        }
    }

    public void hideLoading() {
        if (loading != null && loading.isShowing()) {
            loading.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        hideLoading();
        ApiClient.getInstance(this).cancelCalls(this);
        super.onDestroy();
    }
}
