/*
 * Login screen for the paywall: it collects a username and password, runs the session paywall's
 * authorize call, and usually finishes once an answer arrives. The text fields feed a
 * LoginWatcher, which keeps the login button enabled only while both fields hold text and no
 * attempt is running, and which starts a login on the keyboard's Done action. requestLogin hands
 * the returned future to an AuthorizationHandler on the application executor. That handler waits
 * on the executor thread and posts the result back to the main thread into
 * onAuthorizationRequestComplete. Both helper classes hold the activity weakly, and onDestroy
 * cancels any pending attempt.
 */
package com.obdaro.android.mln.articles.paywall;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obdaro.android.common.Log;
import com.obdaro.android.mln.R;
import com.obdaro.android.mln.application.ExpirableActivity;
import com.obdaro.android.mln.application.MobileLocalNews;
import com.obdaro.android.mln.session.MLNSession;
import com.obdaro.android.mln.session.events.generic.PaywallEvent;
import com.obdaro.android.tools.data.DataUtils;
import com.obdaro.paywall.Paywall;
import com.obdaro.paywall.PaywallAuthorization;
import com.obdaro.time.Clock;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.lang.ref.WeakReference;
import java.util.concurrent.CancellationException;

/**
 * This activity shows when the user needs to authenticate the
 * device for the Paywall.
 */

public class PaywallLoginActivity extends ExpirableActivity implements View.OnClickListener
{
    public static final String TAG = PaywallLoginActivity.class.getSimpleName();

    private boolean isRunning = false; // True when we are in onResume() state (not paused, not destroyed)
    private boolean isAuthorizing = false; // True when we are actually making an authorize() call

    private ImageView appIconView;
    private TextView appTitleView;
    private EditText usernameView;
    private EditText passwordView;
    private Button loginButton;
    private TextView supportLinkView;
    private ProgressBar progressBar;

    private LoginWatcher textWatcher;
    /**
     * The latest authorization attempt; each requestLogin cancels the previous one before
     * replacing it.
     */
    private AuthorizationHandler authorizationHandler;

    // Text config deserialized from the shared preferences, if present
    private PaywallTextConfigObject paywallTextConfig = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paywall_login);

        appIconView = (ImageView) findViewById(R.id.appIcon);
        appTitleView = (TextView) findViewById(R.id.appTitle);
        usernameView = (EditText) findViewById(R.id.paywallUsername);
        passwordView = (EditText) findViewById(R.id.paywallPassword);
        loginButton = (Button) findViewById(R.id.loginButton);
        supportLinkView = (TextView) findViewById(R.id.supportLink);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        appTitleView.setText(MobileLocalNews.getAppName());

        // Attached to both fields before any typing, so every edit re-evaluates the login button.
        LoginWatcher textWatcher = new LoginWatcher(this);
        textWatcher.addView(usernameView);
        textWatcher.addView(passwordView);
        this.textWatcher = textWatcher;

        // Must run after the views are found, because it may make the support link visible;
        // onResume wires the link's click listener only when it is visible.
        configureLoginText();

        // If the screen is tall enough, show the app icon and title instead of the action bar
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // The screen height in pixels is compared below with a dimension resource, which
        // getDimension also returns in pixels.
        Point screenSize = new Point();
        wm.getDefaultDisplay().getSize(screenSize);
        ActionBar actionBar = getActionBar();

        // Recorded each time onCreate runs.
        sendPaywallLoginEvent(PaywallEvent.Status.PROMPTED);

        // Enable the display of the icon and title?
        if (screenSize.y > getResources().getDimension(R.dimen.paywall_login_min_screen_height)) {
            appIconView.setVisibility(View.VISIBLE);
            appTitleView.setVisibility(View.VISIBLE);
            // The action bar is hidden only on tall screens, so the title below is set only on
            // shorter ones where the bar is still showing.
            if (actionBar != null) {
                actionBar.hide();
            }
        }

        // Update the title in the action bar, if it will be visible
        if (actionBar != null && actionBar.isShowing()) {
            actionBar.setTitle(MobileLocalNews.getAppName());
        }
    }

    private void sendPaywallLoginEvent(PaywallEvent.Status status)
    {
        // Events are stamped with the application clock's timestamp and recorded on the session.
        Clock clock = MobileLocalNews.getClock();
        PaywallEvent event = new PaywallEvent(clock.timestamp(), status);
        getSession().recordEvent(event);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Click listeners exist only while resumed, so taps cannot start a login or an email while
        // paused; displayError also reads isRunning to skip dialogs in the background.
        isRunning = true;
        loginButton.setOnClickListener(this);

        if (supportLinkView.getVisibility() == View.VISIBLE) {
            supportLinkView.setOnClickListener(this);
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        isRunning = false;
        loginButton.setOnClickListener(null);

        if (supportLinkView.getVisibility() == View.VISIBLE) {
            supportLinkView.setOnClickListener(null);
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Cancels the pending future with interruption, so the background wait ends with a
        // CancellationException.
        if (authorizationHandler != null) {
            authorizationHandler.cancel();
        }
    }

    @Override
    public void onClick(View v)
    {
        // The support link is matched by equals; any other clicked view, in practice the login
        // button, starts a login.
        if (supportLinkView.equals(v)) {
            sendSupportEmail();
        }
        else {// Treat everything as if the login button was clicked...
            requestLogin();
        }
    }

    /**
     * Open a new e-mail draft message and fill it in to send to the support team
     */
    public void sendSupportEmail()
    {
        // Without a text config the recipient stays null; with one, a null supportEmail makes
        // checkNotNull throw a NullPointerException carrying the given message.
        String targetEmail = null;
        if (paywallTextConfig != null) {
            targetEmail = Preconditions.checkNotNull(paywallTextConfig.supportEmail,
                    "Unable to send support email without a specific address");
        }

        Intent i = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type limits the handling apps to those that accept e-mail.
        i.setType("message/rfc822");
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{
                targetEmail
        });
        i.putExtra(Intent.EXTRA_SUBJECT,
                getString(R.string.paywall_support_subject, getString(R.string.app_name)));
        // If no app can handle the intent, the failure is only logged.
        try {
            startActivity(i);
        }
        catch (ActivityNotFoundException ex) {
            Log.w(TAG, "Unable to send contact e-mail, no e-mail program found");
        }
    }


    public void requestLogin()
    {
        // Also guards the Done-key path, which bypasses the button: with an empty field or an
        // attempt in progress the button is disabled, so the request is ignored.
        if (!loginButton.isEnabled()) {
            Log.d(TAG, "Attempted to request a login while login was disabled");
            return;
        }

        final String username, password;
        username = usernameView.getText().toString();
        password = passwordView.getText().toString();

        final MLNSession session = MLNSession.getExistingInstance(this);
        Paywall paywall = session.getPaywall();
        // Trigger the login attempt on another thread
        if (authorizationHandler != null) {
            authorizationHandler.cancel();
        }
        ListenableFuture<PaywallAuthorization> authorizationListenableFuture =
                paywall.authorize(username, password);
        // The executor thread blocks on future.get(), which keeps the main thread free.
        ListeningExecutorService les = getApplicationExecutor();

        authorizationHandler = new AuthorizationHandler(this, authorizationListenableFuture);
        les.submit(authorizationHandler);

        // Ensure our status indicates that we are currently in authorizing mode
        setAuthorizingMode(true);
        Log.i(TAG, String.format("User %s request authorization for paywall %s", username, paywall));
    }

    /**
     * Locks both fields while authorizing and swaps the button label for the progress bar. It then
     * re-evaluates the button, which is disabled during the attempt and re-enabled afterwards if
     * both fields still hold text.
     */
    private void setAuthorizingMode(boolean authorizing)
    {
        isAuthorizing = authorizing;
        usernameView.setEnabled(!authorizing);
        passwordView.setEnabled(!authorizing);

        // The progress bar shows only when we are actually in the middle of
        // authorizing the user
        if (authorizing) {
            progressBar.setVisibility(View.VISIBLE);
            loginButton.setText("");
        }
        else {
            progressBar.setVisibility(View.GONE);
            loginButton.setText(R.string.paywall_login_button_text);
        }

        checkEnableLoginButton();
    }

    private void displayError(String msg)
    {
        // Unlocks the fields and button so the user can retry after a rejected login, also one
        // that arrives in the background.
        setAuthorizingMode(false);
        if (!isRunning) {// No dialog if we are in background
            return;
        }

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        String title = getResources().getString(R.string.paywall_login_dialog_title);
        alert.setMessage(msg)
                .setTitle(title)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(final DialogInterface dialog, final int id)
                    {
                        // Nothing to do, we just wanted to dismiss it
                    }
                });
        alert.show();
    }

    private void checkEnableLoginButton()
    {
        // The login button is enabled only when not authorizing and both text fields are filled in
        boolean enabled = !isAuthorizing;
        // For example, a filled username with an empty password leaves the button disabled.
        enabled &= usernameView.getText().length() > 0;
        enabled &= passwordView.getText().length() > 0;
        loginButton.setEnabled(enabled);
    }

    private void configureLoginText()
    {
        // If we have not yet deserialized the text config from the settings, make the
        // attempt to do so. If it cannot be found, that's ok, just keep going (only changes
        // the wording of some texts)
        if (paywallTextConfig == null) {
            // The config is a JSON string stored in shared preferences under a fixed key; only its
            // support_email field is mapped.
            String serializedTextConfig = MobileLocalNews.getSharedPreferences(this)
                    .getString("100143", null);
            if (serializedTextConfig != null) {
                Gson gson = DataUtils.gson();
                // fromJson throws a JsonSyntaxException for malformed text.
                paywallTextConfig = gson.fromJson(serializedTextConfig,
                        PaywallTextConfigObject.class);
            }
        }

        if (paywallTextConfig != null && paywallTextConfig.supportEmail != null) {
            Resources res = getResources();

            // Append the link text after a space, then underline and color it like a link
            String baseSupportText = res.getString(R.string.paywall_support_text) + " ";
            String supportLinkText = res.getString(R.string.paywall_support_link);
            // If the support text is 20 characters, the base with its space is 21, so a
            // 7-character link covers indices 21 up to 28.
            int linkTextStart = baseSupportText.length();
            int linkTextEnd = linkTextStart + supportLinkText.length();

            SpannableString ss = new SpannableString(baseSupportText + supportLinkText);
            ss.setSpan(new UnderlineSpan(), linkTextStart, linkTextEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new ForegroundColorSpan(res.getColor(R.color.paywall_login_button)),
                    linkTextStart, linkTextEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            supportLinkView.setText(ss);
            // Without a support address the link stays hidden, so onResume never gives it a click
            // handler.
            supportLinkView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * This method is called from the background authorization attempt when it has
     * completed...
     */
    private void onAuthorizationRequestComplete(Optional<PaywallAuthorization> oAuth)
    {
        // finishActivity starts true, so success, and errors outside test mode, close the screen;
        // an UNAUTHORIZED answer and the test-mode dialog keep it open.
        boolean showError = false, finishActivity = true;
        String errorMessage = null;

        if (oAuth.isPresent()) {
            PaywallAuthorization authorization = oAuth.get();
            PaywallAuthorization.Status status = authorization.getStatus();
            // A rejected login stays on the screen: displayError unlocks the fields and, if
            // resumed, shows a dialog; no login event is recorded.
            if (PaywallAuthorization.Status.UNAUTHORIZED.equals(status)) {
                String msg = getString(R.string.paywall_login_fail);
                displayError(msg);
                finishActivity = false;
            }
            else if (PaywallAuthorization.Status.AUTHORIZED.equals(status)) {
                sendPaywallLoginEvent(PaywallEvent.Status.SUCCESS);
                Log.i(TAG, "Successfully authorized user to read content");
            }
            else {
                // Any status other than UNAUTHORIZED or AUTHORIZED counts as a failure and carries
                // the authorization's message.
                sendPaywallLoginEvent(PaywallEvent.Status.FAILURE);
                Log.w(TAG, "Authorization returned error " + authorization.getMessage());
                showError = true;
                errorMessage = authorization.getMessage();
            }
        }
        else {// Authorization completely failed
            // An empty result comes from a cancelled attempt or an exception during the background
            // wait; it records no event and shows nothing outside test mode.
            showError = true;
        }

        // Display a dialog describing the error to the user if we have fallen through to
        // this point while in test mode
        if (MobileLocalNews.isInTestMode() && showError) {
            // The detail is appended only when the authorization returned a message, so an empty
            // result shows just the generic text.
            String testErrorMessage = getString(R.string.paywall_error_text);
            if (errorMessage != null) {
                testErrorMessage += "  " + getString(R.string.paywall_error_auth_message,
                        errorMessage);
            }

            // Not cancelable, so the screen closes only when OK is pressed.
            AlertDialog errorDialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.paywall_error_title)
                    .setCancelable(false)
                    .setMessage(testErrorMessage)
                    .setPositiveButton(R.string.ok,new DialogInterface.OnClickListener(){
                        @Override public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .create();
            errorDialog.show();
            finishActivity = false;
        }

        if (finishActivity) {
            finish();
        }
    }

    /**
     * Static and holding the activity weakly, so the listeners attached to the fields carry no
     * implicit reference to the activity.
     */
    private static class LoginWatcher implements TextWatcher, TextView.OnEditorActionListener
    {
        private WeakReference<PaywallLoginActivity> wPaywallLoginActivity = new WeakReference<PaywallLoginActivity>(null);

        public LoginWatcher(PaywallLoginActivity activity)
        {
            wPaywallLoginActivity = new WeakReference<>(activity);
        }

        public void addView(EditText view)
        {
            view.addTextChangedListener(this);
            view.setOnEditorActionListener(this);
        }

        @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable s)
        {
            PaywallLoginActivity activity = wPaywallLoginActivity.get();
            if (activity != null){
                activity.checkEnableLoginButton();
            }
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
        {
            // Only the Done action starts a login.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                PaywallLoginActivity activity = wPaywallLoginActivity.get();
                if (activity != null) {
                    activity.requestLogin();
                }
            }

            // Allow the event to continue down the chain
            return false;
        }
    }

    /**
     * Runs on the executor thread: it blocks until the future completes, then posts the outcome to
     * the main thread, where the UI can be touched.
     */
    private static class AuthorizationHandler implements Runnable
    {
        /**
         * Bound to the main looper whatever thread creates it, so every post runs on the UI
         * thread.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final WeakReference<PaywallLoginActivity> wPaywallLoginActivity;
        private final ListenableFuture<PaywallAuthorization> future;

        public AuthorizationHandler(PaywallLoginActivity activity, ListenableFuture<PaywallAuthorization> future)
        {
            wPaywallLoginActivity = new WeakReference<>(activity);
            this.future = future;
        }

        public void cancel()
        {
            future.cancel(true);
        }

        @Override
        public void run()
        {
            PaywallAuthorization authorization = null;

            try {
                // Any failure, including cancellation by onDestroy or a newer requestLogin, leaves
                // authorization null, which becomes an absent Optional.
                authorization = future.get();
            }
            catch (CancellationException ex) {
                Log.d(TAG, "Authorization attempt was canceled before it could respond");
            }
            catch (Exception ex) {
                Log.w(TAG, "Exception while attempting authorization", ex);
            }

            final Optional<PaywallAuthorization> oResultAuth = Optional.fromNullable(authorization);
            handler.post(new Runnable()
            {
                @Override public void run()
                {
                    // Skips delivery if the activity has already been garbage collected.
                    PaywallLoginActivity paywallLoginActivity = wPaywallLoginActivity.get();
                    if (paywallLoginActivity != null) {
                        paywallLoginActivity.onAuthorizationRequestComplete(oResultAuth);
                    }
                }
            });
        }
    }

    /**
     * Gson target for the text config; only support_email is read from it.
     */
    private static class PaywallTextConfigObject
    {
        @Expose @SerializedName("support_email") public String supportEmail;
    }
}
