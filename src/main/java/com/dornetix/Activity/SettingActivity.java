/*
 * Shows a settings screen with two buttons, each opening a single-choice dialog: one sets the
 * location send interval (1, 5 or 10) and one turns location sending OFF or ON. Both choices are
 * stored as strings in the default SharedPreferences under GPS_INTERVAL and GPS_SEND_ON_OFF. The
 * fields interval_index and onoff_index hold the current choices so that each dialog opens with
 * the current entry selected. initControls loads the stored values, writes a default interval when
 * none is saved and wires the listeners. A changed choice then goes to setGpsInterval or
 * setGpsSendOnOff. Turning sending ON for the first time goes through a consent dialog, and
 * agreement is recorded under GPS_SEND_AGREE.
 */
package com.dornetix.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.preference.PreferenceManager;

import com.dornetix.KNEMobileTest.R;
import com.dornetix.control.NumberPicker;

public class SettingActivity     extends Activity {
	
	/**
	 * Interval choices in dialog order; the stored GPS_INTERVAL string is matched against these
	 * entries, so changing them changes which stored values are recognised.
	 */
	public static final String[] interval_values = {"1", "5", "10"};
	/**
	 * Index 0 is OFF and index 1 is ON, matching onoff_index and the "ON" comparisons in
	 * initControls and setGpsSendOnOff.
	 */
	public static final String[] onoff_values = {"OFF", "ON"};
	
	/**
	 * Position in interval_values of the current interval; stays at the int default 0 when the
	 * stored string matches no entry.
	 */
	private int interval_index;
	private int onoff_index = 0;

    NumberPicker numPickerM;
    
    Button    locationInterval;
    
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_setting);
	    
		// Records this screen in the shared Global.currentActivity field when it is created.
		Global.currentActivity = this;
	    
	    initControls();
	}
	
	
	private void initControls() {
		
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		
		// The default "0" means no interval has been saved yet.
		String strInterval = pref.getString("GPS_INTERVAL", "0");
		
		// On first run this stores "1" so that later reads find a real entry.
		if(strInterval.equalsIgnoreCase("0") == true) {
			strInterval = interval_values[0];
			SharedPreferences.Editor editor = pref.edit();
			editor.putString("GPS_INTERVAL", strInterval);
			editor.commit();
		}
		
		// There is no break, so the last match wins; an unmatched value such as "3" leaves
		// interval_index at 0 and the button shows the first entry.
		for(int i = 0 ; i < interval_values.length; i++) {
			if(interval_values[i].equalsIgnoreCase(strInterval)) {
				interval_index = i;
			}
		}
        
        locationInterval = (Button) findViewById(R.id.btn_location_send_interval);
        locationInterval.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				 AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
			     builder.setTitle("전송주기").setSingleChoiceItems(interval_values, interval_index, new   DialogInterface.OnClickListener() {
			           
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
							dialog.dismiss();
							
							// Re-selecting the current entry only closes the dialog and writes
							// nothing.
							if(interval_index != which) {
								interval_index = which;
								
								locationInterval.setText(interval_values[interval_index]+" 분");
								
								setGpsInterval(interval_values[interval_index]);
							}
						}
			          });
			     	
					AlertDialog dlg = builder.create();
					dlg.show();

			}
		});
        
        // The initial label comes from the index, not from the raw stored string, so an unmatched
        // stored value is shown as the first entry.
        locationInterval.setText(interval_values[interval_index]+" 분");
	    
        Button btnAuthClose = (Button) findViewById(R.id.btnAuthClose);
        btnAuthClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				finish();
			}
		});
	    
	    // Any value other than "ON", including the "none" returned for an absent key, is treated
	    // as OFF.
	    String strOnOff = pref.getString("GPS_SEND_ON_OFF", "none");
	    
	    if(strOnOff.equalsIgnoreCase("ON") == true) {
	    	onoff_index = 1;
	    } else {
	    	onoff_index = 0;
	    }
	    
	    final Button btnOnOff = (Button) findViewById(R.id.btn_location_send_on_off);
        btnOnOff.setOnClickListener(new View.OnClickListener() {
        	
        	@Override
        	public void onClick(View v) {
        		
        		AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
        		builder.setTitle("위치정보").setSingleChoiceItems(onoff_values, onoff_index, new   DialogInterface.OnClickListener() {
        			
        			@Override
        			public void onClick(DialogInterface dialog, int which) {
        				
        				dialog.dismiss();
        				
        				
        				// onoff_index is updated before the call, because the consent dialog's YES
        				// handler reads it for the label and its NO handler resets it to 0.
        				if(onoff_index != which) {
        					onoff_index = which;
        					
        					setGpsSendOnOff(onoff_values[onoff_index]);
        				}
        			}
        		});
        		
        		AlertDialog dlg = builder.create();
        		dlg.show();
        		
        	}
        });
        
        btnOnOff.setText(onoff_values[onoff_index]);
    
	    
	}
	
	
	/**
	 * For "ON" without earlier consent, nothing is written until the user presses YES. When
	 * GPS_SEND_AGREE holds anything other than NONE, ON is stored at once. Any other value stops
	 * tracking, stores OFF and resets both the index and the label to OFF.
	 */
	private void setGpsSendOnOff(String strOnOff) {
		
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		
		// The default "NONE" means consent has never been given, so the dialog below is shown.
		String strAgree = pref.getString("GPS_SEND_AGREE", "NONE");
		final Button btnOnOff = (Button) findViewById(R.id.btn_location_send_on_off);
		
		if(strOnOff.equalsIgnoreCase("ON") == true) {
			
			// Ask for the user's consent before the first location transmission
			if(strAgree.equalsIgnoreCase("NONE") == true) {
				AlertDialog.Builder alert = new AlertDialog.Builder(this);
				alert.setTitle("위치정보 송신 사용자 동의");
				alert.setMessage( String.format("동의하시겠습니까?")  );

				alert.setPositiveButton("예", new DialogInterface.OnClickListener() {
				
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						
						dialog.dismiss();
						
						SharedPreferences.Editor  editor = pref.edit();
						editor.putString("GPS_SEND_AGREE" , "YES");
						editor.putString("GPS_SEND_ON_OFF", "ON");
						editor.commit();
						
						
						// onoff_index is already 1 here because the caller set it before calling.
						btnOnOff.setText(onoff_values[onoff_index]);
						restartGpsTracking();
					}
				});

				alert.setNegativeButton("아니오", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						
						// Resetting to 0 keeps the next dialog preselected on OFF; the button text
						// never changed, so it still shows the previous value.
						onoff_index = 0;
						
						dialog.dismiss();
						
					}
				});
				
				alert.create().show();
				
			} else {

				SharedPreferences.Editor  editor = pref.edit();
				editor.putString("GPS_SEND_ON_OFF", "ON");
				editor.commit();
				
				btnOnOff.setText(onoff_values[onoff_index]);
				restartGpsTracking();
				
			}
			
		} else {
			// Tracking is stopped before OFF is stored.
			stopGpsTracking();
			
			SharedPreferences.Editor  editor = pref.edit();
			editor.putString("GPS_SEND_ON_OFF", "OFF");
			editor.commit();
			
			onoff_index = 0;
			btnOnOff.setText(onoff_values[0]);
		}
		
	}
	
	/**
	 * Stores the chosen entry as it stands, for example "5"; the button label is set separately by
	 * the caller.
	 */
	private void setGpsInterval(String strInterval) {
		
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("GPS_INTERVAL", strInterval);
		editor.commit();
		
	}
	
	private void restartGpsTracking() {
	}
	
	private void stopGpsTracking() {
	}	
}
