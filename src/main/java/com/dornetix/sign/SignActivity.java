/*
 * Collects a handwritten signature and returns it to the calling activity as a JSON string. The
 * caller's intent sets the bitmap size and JPEG quality, and SignView supplies the drawn bitmap.
 * The button compresses the bitmap to JPEG, Base64-encodes it, and returns {"image": ...} under
 * the "result" extra with RESULT_OK. Back returns RESULT_CANCELED.
 */
package com.dornetix.sign;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;

import com.dornetix.Activity.Global;
import com.dornetix.KNEMobileTest.R;
import com.tordabex.Util.AlertUtil;
import com.tordabex.Util.MapApplication;

import java.io.ByteArrayOutputStream;

import org.apache.cordova.api.LOG;
import org.json.JSONObject;

public class SignActivity extends Activity {

    final static String LogTag = SignActivity.class.getName();


    SignView mSignView;
    int mImageQuality;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign);
        // Publishing this activity lets the security receiver show notifications and finish the
        // task while signing.
        Global.currentActivity = this;
        System.out.println("===================> signStart");

        // Must run before initSign, which uses the view looked up here.
        initControls();
        initSign();
    }

    private void initSign() {
        Intent intent = getIntent();

        // Defaults give a 200x200 white canvas at JPEG quality 80 when the caller passes no
        // extras.
        int width = intent.getIntExtra("width", 200);
        int height = intent.getIntExtra("height", 200);
        mImageQuality = intent.getIntExtra("quality", 80);

        mSignView.createBackground(width, height, 0xFFffffff);
    }

    private void initControls() {
        mSignView = (SignView) findViewById(R.id.signView);
        this.findViewById(R.id.btnAuthClose).setOnClickListener(buttonHandler);
    }

    @Override
    public void onBackPressed() {
        onCancel();
    }

    View.OnClickListener buttonHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Despite its id, this button confirms the signature instead of cancelling.
                case R.id.btnAuthClose:
                    onOk();
                    break;
                default:
                    break;
            }
        }
    };

    private void onOk() {
        ByteArrayOutputStream out = null;
        byte[] imageBin = null;

        try {
            JSONObject jsonResult = new JSONObject();

            out = new ByteArrayOutputStream();
            // compress returns false on failure, so that case is turned into an exception and
            // handled by the same catch as JSON errors.
            if (!mSignView.getBitmap().compress(Bitmap.CompressFormat.JPEG, mImageQuality, out)) {
                throw new Exception("이미지 변환에 실패");
            }
            imageBin = out.toByteArray();
            // Base64.DEFAULT inserts line breaks every 76 characters, and they stay in the JSON
            // string.
            byte[] imageBase64 = Base64.encode(imageBin, Base64.DEFAULT);

            jsonResult.put("image", new String(imageBase64));

            String data = jsonResult.toString();
            LOG.i(LogTag, "Data Size = " + data.length());

            Bundle bundle = new Bundle();
            bundle.putString("result", data);

            Intent intent = new Intent();
            intent.putExtras(bundle);
            setResult(Activity.RESULT_OK, intent);

            finish();
        } catch (Exception exp) {
            // On failure the activity stays open with no result set, so the user can try again or
            // press back.
            MapApplication.toast(exp.getMessage());
            AlertUtil.showWithTitle(this, "오류", "이미지 변환에 실패했습니다");
        }
    }

    private void onCancel() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }
}
