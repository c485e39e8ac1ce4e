/*
 * Started service that saves call parameters from its start intent, waits ten seconds and then
 * opens ChatRoom with the same values. onStartCommand copies the extras into fields and schedules
 * a runnable. That runnable sends message 0 to mHandler, whose handleMessage builds the ChatRoom
 * intent from those fields. It adds the fixed name "guest" and "jieting" set to true.
 */
package com.zennonia.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import com.zennonia.call.ChatRoom;

public class StartActivityService extends Service {
    private String acceptId;
    private int acceptRoom;
    private int acceptPhoneId;
    String strTestIP = "";
    int nTestPort = 0;
    int mNEnv = 0;
    int mNEnvAPP = 0;
    int nAppID = 0;
    byte[] signkey = new byte[]{};

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    /**
     * Binder that forwards callMethodInSrevice to methodInService.
     */
    private  class Middle extends Binder implements   MiddleImterface{
		@Override
		public void callMethodInSrevice() {            //要访问Service中的方法 就通过此类调用
			methodInService();        //继而调用Service中的方法
		}    
	}
    @Override
	public void onCreate() {
		super.onCreate();
		
	}
    @Override
    public int onStartCommand(Intent intent,int flag,int startId){
        // The system may restart the service with a null intent; in that case no fields are read
        // and no launch is scheduled.
        if (intent == null) {
            return super.onStartCommand(intent, flag, startId);
        }
        acceptId = intent.getStringExtra("ID");
        // Missing int extras become 0; a missing "Sign" replaces the empty default array with
        // null.
        acceptRoom = intent.getIntExtra("Roomkey", 0);
        acceptPhoneId = intent.getIntExtra("acceptPhoneId", 0);
        strTestIP = intent.getStringExtra("IP");
        nTestPort = intent.getIntExtra("Port", 0);
        nAppID = intent.getIntExtra("AppID", 0);
        signkey = intent.getByteArrayExtra("Sign");
        // Every start schedules its own launch after 10,000 ms, and the fields hold only the
        // latest intent. Two starts within ten seconds therefore open two activities, both with
        // the second call's values.
        mHandler.postDelayed(new Runnable() {


                    @Override
                    public void run() {
                        mHandler.sendEmptyMessage(0);
                    }
                },
                1000 * 10);
        return super.onStartCommand(intent, flag, startId);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        System.out.println("onDesttroy-------->");
    }
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Intent intent = new Intent(getApplicationContext(),
                            ChatRoom.class);
                    // Needed because the activity is started from a service context, not from an
                    // activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The + "" turns a null ID into the text "null".
                    intent.putExtra("ID", acceptId + "");
                    intent.putExtra("Name", "guest");
                    intent.putExtra("Roomkey", acceptRoom);
                    intent.putExtra("acceptPhoneId", acceptPhoneId);
                    intent.putExtra("IP", strTestIP);
                    intent.putExtra("Port", nTestPort);
                    intent.putExtra("AppID", nAppID);
                    intent.putExtra("Sign", signkey);
                    intent.putExtra("jieting", true);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    };
    public void methodInService(){
	   Toast.makeText(getApplicationContext(), "1111111111", Toast.LENGTH_LONG).show();
    }
}
