/*
 * Shows a trial record page in a WebView, with panels for confirming the record by electronic
 * signature, inside a fragment hosted by JanusActivity. The activity calls showRecord to load the
 * page for a token and case, and showConfirmed to switch between the confirmed, not-confirmed and
 * hidden panels. Both must run after onCreateView has bound the views. The page calls back through
 * the JavascriptObject bridge, which sets isWebViewInt so that later state changes are pushed into
 * the page as script calls. The customised variant of the activity always hides both panels and
 * stretches the WebView to the bottom of the layout.
 */
package com.elrotro.eden.gdjanusclient.app.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.elrotro.eden.gdjanusclient.R;
import com.elrotro.eden.gdjanusclient.app.model.CaseBean;
import com.elrotro.eden.gdjanusclient.app.model.LoginModel;
import com.elrotro.eden.gdjanusclient.app.presenter.LogHelper;
import com.elrotro.eden.gdjanusclient.app.utils.ClickProxy;
import com.elrotro.eden.gdjanusclient.app.utils.ServerCenter;
import com.elrotro.eden.gdjanusclient.app.view.JanusActivity;

import org.json.JSONObject;

public class TrialRecordFragment extends BaseFragment {
    private View noContentView;
    private View confirmedView;
    /**
     * This panel is hidden with INVISIBLE, so it keeps its place and updateConfirmView can still
     * anchor the WebView above its top.
     */
    private View notConfirmView;
    private ConstraintLayout trialRecordLayout;
    private WebView trialRecordContent;

    /**
     * These are the values showConfirmed takes; any other number is handled like
     * STATUS_HIDE_CONFIRM.
     */
    public static final int STATUS_CONFIRM = 1;
    public static final int STATUS_NO_CONFIRM = 0;
    public static final int STATUS_HIDE_CONFIRM = -1;
    /**
     * Holds the last status passed to showConfirmed; the bridge reads it to decide whether the
     * page shows the sign tip.
     */
    private int state = STATUS_HIDE_CONFIRM;

    private WebView trialRecordWebview;
    private RadioButton radioButton;
    /**
     * Set in onAttach and cleared in onDetach, so callbacks that run after detach find null.
     */
    private JanusActivity mActivity;

    /**
     * Read from the arguments in onCreate; it decides between face identification and a QR code
     * when the confirm button is pressed.
     */
    private boolean needSignRealPerson;
    private String testIp;

    /**
     * True only after the loaded page has called postMessage; each new load clears it, and
     * notifyWebView sends nothing while it is false.
     */
    private boolean isWebViewInt = false;

    /**
     * The flag goes into the arguments bundle, which the platform restores when it recreates the
     * fragment, so it survives recreation.
     */
    public static TrialRecordFragment newInstance(boolean needSignRealPerson) {
        TrialRecordFragment fragment = new TrialRecordFragment();
        Bundle args = new Bundle();
        args.putBoolean("needSignRealPerson", needSignRealPerson);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            needSignRealPerson = getArguments().getBoolean("needSignRealPerson", false);
            // Outside the customised variant, the activity is asked for the record-sign object as
            // soon as the fragment is created; onAttach runs before this and sets mActivity.
            if (mActivity == null || !mActivity.isShangGZCustomize()) {
                this.mActivity.queryRecordSignObject();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_trial_record, container, false);
        this.noContentView = rootView.findViewById(R.id.record_no_content);
        this.notConfirmView = rootView.findViewById(R.id.layout_record_no_confirmed);
        this.confirmedView = rootView.findViewById(R.id.layout_record_confirmed);
        this.radioButton = rootView.findViewById(R.id.radio_confirm);
        this.trialRecordLayout = rootView.findViewById(R.id.trial_record_constraintLayout);
        this.trialRecordWebview = rootView.findViewById(R.id.record_webview);
        trialRecordWebview.getSettings().setSavePassword(false);
        // Script must be enabled both for the page itself and for the evaluateJavascript calls
        // that push state into it.
        trialRecordWebview.getSettings().setJavaScriptEnabled(true);
        trialRecordWebview.getSettings().setDomStorageEnabled(true);
        // Together with the wide viewport setting, the page is laid out at its own width and
        // zoomed out to fit the screen.
        trialRecordWebview.getSettings().setLoadWithOverviewMode(true);
        trialRecordWebview.getSettings().setUseWideViewPort(true);

        // Exposes JavascriptObject to the page as window.android; the page calling postMessage is
        // what marks it ready for pushed state.
        trialRecordWebview.addJavascriptInterface(new JavascriptObject(), "android");
        // Starts the record query on the activity; with no activity attached, nothing is requested
        // here.
        if(mActivity != null) {
            this.mActivity.queryTrialRecord();
        }

        // In the customised variant both panels start hidden and the WebView reaches the bottom of
        // the layout.
        if(mActivity != null && mActivity.isShangGZCustomize()){
            showConfirmedView(false);
            showNotConfirmedView(false);
            updateConfirmView(false);
        }

        // The agreement text becomes a link appended to the radio button's label, drawn in the
        // login button colour without an underline; tapping it opens the agreement through the
        // activity.
        SpannableString spannableString = new SpannableString(getString(R.string.signature_commission_agreement));
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.color_login_button_bk));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(@NonNull View widget) {
                mActivity.showSignAgreement();
            }
        }, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        radioButton.append(spannableString);
        // A transparent highlight keeps the pressed link from being tinted.
        radioButton.setHighlightColor(Color.TRANSPARENT);
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
        radioButton.setMovementMethod(LinkMovementMethod.getInstance());
        // Returning true consumes long presses so they reach no other handler.
        radioButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        // The check-detail text on the confirmed panel gets the same link treatment, and tapping
        // it opens the sign result.
        TextView checkDetailView = rootView.findViewById(R.id.text_record_confirmed);
        SpannableString checkDetailString = new SpannableString(getString(R.string.check_detail));
        checkDetailString.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.color_login_button_bk));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(@NonNull View widget) {
                mActivity.showSignResult();
            }
        }, 0, checkDetailString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        checkDetailView.append(checkDetailString);
        checkDetailView.setHighlightColor(Color.TRANSPARENT);
        checkDetailView.setMovementMethod(LinkMovementMethod.getInstance());
        checkDetailView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });


        View confirmView = rootView.findViewById(R.id.btn_confirm);
        // The confirm button needs the agreement ticked first; otherwise a toast asks the user to
        // tick it and nothing else happens.
        confirmView.setOnClickListener(new ClickProxy(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!radioButton.isChecked()) {
                    mActivity.showToast("请先勾选同意电子签章委托协议");
                    return;
                }
                // With needSignRealPerson true the user goes through face identification,
                // otherwise straight to fetching a sign QR code; both calls get null.
                if (needSignRealPerson) {
                    mActivity.showFaceIdentifyDialog(null);
                } else {
                    mActivity.doGetSignQrCode(null);
                }
            }
        }, 1000));
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            mActivity.queryTrialRecord();
            mActivity.queryRecordSignObject();
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must be a JanusActivity; any other context throws ClassCastException here.
        mActivity = (JanusActivity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.mActivity = null;
    }

    /**
     * INVISIBLE keeps the view's space in the constraint layout; a null view, as before
     * onCreateView, is ignored.
     */
    private void showConfirmedView(boolean show) {
        if (confirmedView != null) {
            if (show) {
                this.confirmedView.setVisibility(View.VISIBLE);
            } else {
                this.confirmedView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Rebuilds the constraints from the current layout and re-anchors only the WebView's bottom:
     * true puts it above the not-confirmed panel, false puts it at the parent's bottom. Cloning
     * first keeps every other constraint as it is.
     */
    private void updateConfirmView(boolean abovePanel) {
        if (trialRecordLayout != null && trialRecordWebview != null) {
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(trialRecordLayout);
            if (abovePanel) {
                constraintSet.connect(trialRecordWebview.getId(), ConstraintSet.BOTTOM, notConfirmView.getId(), ConstraintSet.TOP);
            } else {
                constraintSet.connect(trialRecordWebview.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
            }
            constraintSet.applyTo(trialRecordLayout);
        }
    }

    private void showNotConfirmedView(boolean show) {
        if (this.notConfirmView != null) {
            if (show) {
                this.notConfirmView.setVisibility(View.VISIBLE);
            } else {
                this.notConfirmView.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void showNoContentView(boolean show) {
        if (this.noContentView != null) {
            if (show) {
                this.noContentView.setVisibility(View.VISIBLE);
            } else {
                this.noContentView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Builds the record page link and loads it. For example, token abc, bizType baru_union and
     * roomId 42 give the base URI followed by
     * /view/h5/record?src=android&union=1&tk=abc&roomId=42; any other bizType gives union=0.
     */
    public void showRecord(LoginModel model, CaseBean caseBean, String arbitralId) {
        this.trialRecordWebview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                isWebViewInt = false;
                return true;
            }
        });
        if (trialRecordWebview != null) {
            String token = model.getToken();
            String caseLink = ServerCenter.getBaseUri() + "/view/h5/record?src=android&union=" + (caseBean.getBizType().equals("baru_union") ? 1 : 0) + "&tk=" + token + "&roomId=" + caseBean.getRoomId();
            // The customised variant adds arb=1 and, when an arbitral id is given, record=
            // followed by that id.
            if(mActivity != null && mActivity.isShangGZCustomize()){
                caseLink += "&arb=1";
                if(!TextUtils.isEmpty(arbitralId)){
                    caseLink += "&record=" + arbitralId;
                }
            }
            // the token is masked in the logged link
            LogHelper.getInstance().logUpdate(model.getToken(), "info", "recordLink", TextUtils.isEmpty(token) ? caseLink : caseLink.replace(token, "***"));
            // Cleared before loading so no tip is pushed into the page being replaced, or into the
            // new page before it is ready.
            isWebViewInt = false;
            trialRecordWebview.loadUrl(caseLink);
        }
    }

    /**
     * Stores the status first, so a page that becomes ready later can still be told the right tip
     * through the bridge. NO_CONFIRM shows the not-confirmed panel and asks the page to show the
     * sign tip. CONFIRM shows the confirmed panel with the tip off, and both of these anchor the
     * WebView above the panel area. Any other value hides both panels and turns the tip off.
     */
    public void showConfirmed(int status) {
        this.state = status;
        // The customised variant ignores the status for display.
        if (mActivity != null && mActivity.isShangGZCustomize()) {
            showConfirmedView(false);
            showNotConfirmedView(false);
            notifyWebView(false);
            updateConfirmView(false);
            return;
        }
        if (status == STATUS_CONFIRM) {
            showConfirmedView(true);
            showNotConfirmedView(false);
            notifyWebView(false);
            updateConfirmView(true);
        } else if (status == STATUS_NO_CONFIRM) {
            showNotConfirmedView(true);
            showConfirmedView(false);
            notifyWebView(true);
            updateConfirmView(true);
        } else {
            showNotConfirmedView(false);
            showConfirmedView(false);
            updateConfirmView(false);
            notifyWebView(false);
        }
    }

    /**
     * Pushes a count change into the page. A change of 3 evaluates
     * javascript:window.android.postData({type: 'editRecordNumChange', value: 3}); the javascript:
     * prefix parses as a statement label, so the call still runs.
     */
    public void editRecordNumChange(int change) {
        if (this.trialRecordWebview != null) {
            StringBuilder sb = new StringBuilder();
            sb.append("javascript:window.android.postData({type: 'editRecordNumChange', value: ");
            sb.append(change);
            sb.append("})");
            this.trialRecordWebview.evaluateJavascript(sb.toString(), null);
        }
    }

    public void submitRecordSign(String data) {
        if (this.trialRecordWebview != null) {
            // Null becomes empty, so the page receives an empty string rather than nothing.
            if (data == null) {
                data = "";
            }
            StringBuilder sb = new StringBuilder();
            sb.append("javascript:window.android.postData({type: 'submitRecordSign', value: ");
            // JSONObject.quote turns the data into a valid JavaScript string literal, so data
            // containing quotes or backslashes arrives intact instead of breaking the script.
            sb.append(JSONObject.quote(data));
            sb.append("})");
            this.trialRecordWebview.evaluateJavascript(sb.toString(), null);
        }
    }

    private void notifyWebView(boolean show) {
        // Calls made before the page has posted its ready message are dropped; the bridge sends
        // the current state once that message arrives.
        if (isWebViewInt) {
            String script = "javascript:window.android.postData({type: 'showSignTip', value: " + (show ? "true" : "false") + "})";
            trialRecordWebview.evaluateJavascript(script, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    // The script's result is only logged.
                    Log.e("com.elrotro.eden", "onReceiveValue: " + value);
                }
            });
        }
    }

    /**
     * JavascriptInterface methods run off the UI thread. notifyWebView is therefore posted to the
     * UI thread, where evaluateJavascript must run. A page that calls after the fragment has been
     * detached gets no tip, and the customised variant always hides it.
     */
    private class JavascriptObject {
        @JavascriptInterface
        public void postMessage() {
            // The flag is set even when no activity is attached, so later showConfirmed calls can
            // still reach the page.
            isWebViewInt = true;
            final JanusActivity activity = mActivity;
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The Runnable reads state when it runs rather than when the page called, so a
                    // status set in between is the one sent.
                    notifyWebView(state == STATUS_NO_CONFIRM && !activity.isShangGZCustomize());
                }
            });
            // This is logged right away on the bridge thread, so it may run before the posted
            // Runnable has.
            Log.e("com.elrotro.eden", "Record postMessage " + (state == STATUS_NO_CONFIRM));
        }
    }
}
