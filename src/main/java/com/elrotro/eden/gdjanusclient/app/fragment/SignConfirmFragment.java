/*
 * Collects a signer's name, ID number and ID type, checks them, and hands a QrCodeVO to
 * JanusActivity.doConfirmSign. The host activity is captured in onAttach and asked for ID types in
 * onCreate. It later calls setSignCardType with the saved signer data and a map from type code to
 * label, which fills the fields and the spinner. When setFolderQueryVO supplies a document before
 * the view is built, the consent button gains an agreement link and a card shows the first file's
 * details; otherwise the card is hidden.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elrotro.eden.gdjanusclient.R;
import com.elrotro.eden.gdjanusclient.app.model.FileVO;
import com.elrotro.eden.gdjanusclient.app.model.FolderQueryVO;
import com.elrotro.eden.gdjanusclient.app.model.QrCodeVO;
import com.elrotro.eden.gdjanusclient.app.utils.ClickProxy;
import com.elrotro.eden.gdjanusclient.app.utils.SystemConst;
import com.elrotro.eden.gdjanusclient.app.view.JanusActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.angmarch.views.NiceSpinner;
import org.angmarch.views.OnSpinnerItemSelectedListener;

// 签名确认界面

public class SignConfirmFragment extends BaseFragment {

    private JanusActivity mActivity;
    /**
     * Must be set before onCreateView for the agreement link and file card to appear; cleared on
     * hide and detach, after which confirm clicks send no sign object id.
     */
    private FolderQueryVO folderQueryVO; //文档信息

    private EditText inputSignName, inputSignId;
    private NiceSpinner signTypeSpinner;
    /**
     * Maps type code to display label, in spinner order; stays null until setSignCardType runs.
     */
    private LinkedHashMap<String, String> signCardTypeMap;
    /**
     * Code sent as the card type; first taken from the saved data, then replaced by each spinner
     * pick.
     */
    private String signCardType;

    private FrameLayout signFileLayout;
    private TextView fileNameTextView, fileSourceTextView, fileDescTextView;

    public void setFolderQueryVO(FolderQueryVO folderQueryVO) {
        this.folderQueryVO = folderQueryVO;
    }

    public static SignConfirmFragment newInstance() {
        SignConfirmFragment fragment = new SignConfirmFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public SignConfirmFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // onAttach has already run here, so mActivity is set; newInstance always supplies
            // arguments, so every instance made through it sends this request.
            mActivity.doGetSignCardType();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sign_confirm, container, false);

        view.findViewById(R.id.back_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.quitSignConfirm();
            }
        });

        final RadioButton radioButton = view.findViewById(R.id.radio_confirm);

        if (folderQueryVO != null) { //签署委托协议
            SpannableString spannableString = new SpannableString(getString(R.string.signature_commission_agreement));
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(getResources().getColor(R.color.color_login_button_bk));
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(View widget) {
                    mActivity.showSignAgreement();
                }
            };
            // The span covers the whole agreement label, so a tap anywhere on that text calls
            // showSignAgreement.
            spannableString.setSpan(clickableSpan, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            radioButton.setText("本人同意 ");
            radioButton.append(spannableString);
            radioButton.setHighlightColor(Color.TRANSPARENT);
            // Without LinkMovementMethod the ClickableSpan receives no clicks; the transparent
            // highlight hides the tap colour.
            radioButton.setMovementMethod(LinkMovementMethod.getInstance());
            // Returning true consumes long presses on the button.
            radioButton.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });
        }

        inputSignName = (EditText) view.findViewById(R.id.edit_id_name);
        inputSignId = (EditText) view.findViewById(R.id.edit_id_number);

        view.findViewById(R.id.btn_confirm).setOnClickListener(new ClickProxy(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String signName = String.valueOf(inputSignName.getText());
                if (TextUtils.isEmpty(signName)) {
                    mActivity.showToast("请填写证件姓名");
                    return;
                }

                String signId = String.valueOf(inputSignId.getText());
                if (TextUtils.isEmpty(signId)) {
                    mActivity.showToast("请填写证件号码");
                    return;
                }

                // The word check only runs for names longer than three characters, so a
                // three-character name containing a listed word passes, while a four-character one
                // is rejected at the first match.
                if (signName.length() > 3) {
                    for (String word : SystemConst.SENSITIVE_WORD) {
                        if (signName.contains(word)) {
                            mActivity.showToast("请填写签名人真实姓名");
                            return;
                        }
                    }
                }

                // Checks run in order: name, ID number, word list, then consent; the first failure
                // shows its toast and nothing is sent.
                if (!radioButton.isChecked()) {
                    mActivity.showToast("请勾选已核实");
                    return;
                }

                QrCodeVO vo = new QrCodeVO();
                vo.setName(signName);
                vo.setIdCardNum(signId);
                vo.setCardType(signCardType);
                if (folderQueryVO != null) { //签署委托协议
                    // Only the first file's security id is sent, so the file list must not be
                    // empty.
                    vo.setSecuritySignObjectId(folderQueryVO.getFileList().get(0).getSignObjectSecurityId());
                }
                mActivity.doConfirmSign(vo);
            }
        }, 3000));

        signTypeSpinner = (NiceSpinner) view.findViewById(R.id.nice_spinner);
        signTypeSpinner.setOnSpinnerItemSelectedListener(new OnSpinnerItemSelectedListener() {
            @Override
            public void onItemSelected(NiceSpinner parent, View view, int position, long id) {
                String selectItem = (String) parent.getItemAtPosition(position);
                // Looks up the code by label; the first entry whose label equals the picked text
                // wins, so duplicate labels resolve to the earlier code.
                Iterator<Map.Entry<String, String>> iterator = signCardTypeMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, String> mapEntry = iterator.next();
                    if (TextUtils.equals(selectItem, mapEntry.getValue())) {
                        signCardType = mapEntry.getKey();
                        break;
                    }
                }
            }
        });

        signFileLayout = (FrameLayout) view.findViewById(R.id.layout_sign_file);
        fileNameTextView = (TextView) view.findViewById(R.id.list_item_name);
        fileSourceTextView = (TextView) view.findViewById(R.id.list_item_source);
        fileDescTextView = (TextView) view.findViewById(R.id.list_item_desc);
        if (folderQueryVO != null) {
            setFileSignInfo(folderQueryVO);
        } else {
            signFileLayout.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Must run after onCreateView, because it writes to the inputs and the spinner. It moves the
     * starting type to the front so the spinner shows it first. Example: map {idcard:A,
     * passport:B, other_type:C} with saved type "passport" gives {passport:B, idcard:A,
     * other_type:C}. An empty type becomes "idcard", and an unknown code such as "xyz" becomes
     * "other_type".
     */
    public void setSignCardType(QrCodeVO vo, LinkedHashMap<String, String> typeMap) {
        inputSignName.setText(vo.getName());
        inputSignId.setText(vo.getIdCardNum());

        signCardTypeMap = typeMap;

        LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<>();
        signCardType = vo.getCardType();

        if (TextUtils.isEmpty(signCardType)) {
            signCardType = "idcard";
        }
        String selectName = signCardTypeMap.get(signCardType);
        // If "other_type" is also absent, selectName stays null and that null label is passed to
        // the spinner.
        if (selectName == null) {
            signCardType = "other_type";
            selectName = signCardTypeMap.get(signCardType);
        }
        linkedHashMap.put(signCardType, selectName);
        // This also removes the entry from the caller's map. The lookup then uses the spinner's
        // own map, which still holds the chosen type, so selecting it again maps back to it.
        signCardTypeMap.remove(signCardType);
        linkedHashMap.putAll(signCardTypeMap);
        signCardTypeMap = linkedHashMap;

        signTypeSpinner.attachDataSource(new ArrayList<>(linkedHashMap.values()));
    }

    /**
     * Requires a non-empty file list; only the first file is shown.
     */
    private void setFileSignInfo(FolderQueryVO vo) {
        signFileLayout.setVisibility(View.VISIBLE);

        FileVO current = vo.getFileList().get(0);
        // Folder and file names are joined with no separator.
        String fileName = vo.getFolderName() + current.getFileName();
        fileNameTextView.setText(fileName);

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("提交人：").append(vo.getOwnerName());
        // The source part is added only when present; an empty description shows placeholder text
        // instead.
        if (!TextUtils.isEmpty(vo.getFileSource())) {
            stringBuilder.append("  来源：").append(vo.getFileSource());
        }
        fileSourceTextView.setText(stringBuilder.toString());

        // Clears the builder so it can be reused for the description line.
        stringBuilder.setLength(0);
        stringBuilder.append("描述：").append(TextUtils.isEmpty(vo.getFileDesc()) ? "暂无内容描述" : vo.getFileDesc());
        fileDescTextView.setText(stringBuilder.toString());
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // After hiding, a later confirm sends no sign object id until setFolderQueryVO is called
        // again; the link and card already built stay as they are.
        if (hidden) {
            folderQueryVO = null;
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mActivity = (JanusActivity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
        folderQueryVO = null;
    }
}
