/*
 * Checks for root access and either shuts the app down or reports success through a listener.
 * SecurityCheck runs two stages in order. First it tries to launch "su". If that fails, it looks
 * for four fixed su-related paths as regular files. Any hit posts a warning notification and
 * closes the task and process.
 */
package com.dornetix.security;

import android.app.Activity;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.dornetix.KNEMobileTest.R;

import java.io.File;

public class SecurityCertification {

    private String mCert = "";
    /**
     * Must be set through setOnCheckCompleteListener before SecurityCheck, because it is called
     * without a null check.
     */
    private OnCheckCompleteListener onCheckCompleteListener = null;
    private Activity mActivity;
    private SecurityCheckNotification mSecurityCheckNotification;



    public interface OnCheckCompleteListener{
        void onCheckComplete();
    }

    public void setOnCheckCompleteListener(OnCheckCompleteListener listener){
        onCheckCompleteListener = listener;
    }

    public SecurityCertification(Activity activity){
        mActivity = activity;
        mSecurityCheckNotification = new SecurityCheckNotification();
    }


    public void SecurityCheck(){
        Log.e("DEVLOG", "SecurityCheck Start!");

        // On a rooted device rootingCheck never returns normally because it exits the process, so
        // the listener fires only on a clean device.
        if(rootingCheck()){
            onCheckCompleteListener.onCheckComplete();
        }
    }

    private boolean rootingCheck(){
        boolean isRooting = false;

        // A successful launch of "su" means the device is rooted
        try{
            // exec throws when the binary cannot be found or started, so reaching the next line
            // means "su" ran.
            Runtime.getRuntime().exec("su");
            isRooting = true;
        }catch (Exception e){

        }
        if(isRooting){
            mSecurityCheckNotification.sendNotification(mActivity,
                    mActivity.getResources().getString(R.string.security_warning)
                    , mActivity.getResources().getString(R.string.security_rooting_warning));

            ActivityCompat.finishAffinity(mActivity);
            System.exit(0);
            // Follows System.exit and only satisfies the method's return type.
            return false;

        }else{
            if(checkRootingFiles(createFiles())){
                mSecurityCheckNotification.sendNotification(mActivity,
                        mActivity.getResources().getString(R.string.security_warning)
                        , mActivity.getResources().getString(R.string.security_rooting_warning));
                ActivityCompat.finishAffinity(mActivity);
                System.exit(0);
                return false;
            }else {
                return true;
            }
        }
    }

    /**
     * The array lengths and the loop bound are all 4 and must change together if paths are added.
     */
    private File[] createFiles(){
        String rootingFiles[] = new String[4];
        rootingFiles[0] =  "/system/bin/su";
        rootingFiles[1] =  "/system/xbin/su";
        rootingFiles[2] =  "/system/app/SuperUser.apk";
        rootingFiles[3] =  "/data/data/com.noshufou.android.su";


        File[] rootingPathFiles = new File[4];

        for(int i = 0; i < 4; i++){
            rootingPathFiles[i] = new File(rootingFiles[i]);
        }
        return rootingPathFiles;
    }

    private boolean checkRootingFiles(File ... files){
        boolean isRooting = false;

        for(File file : files){
            // Null entries are skipped, and a directory at one of the paths does not count. The
            // first match ends the scan.
            if(file != null && file.exists() && file.isFile()){
                isRooting = true;
                break;
            }
        }
        return isRooting;
    }


}
