/*
 * A started service that runs one background pass deciding whether the stored registration flag
 * must be checked against a server. Pro, premium and special users stop the service at once.
 * Otherwise, when the device is connected and no recent successful check is recorded, the server
 * answer is compared with the local flag. If they differ, the flag is updated and the check time
 * recorded.
 */
package com.gallania.calc;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.gallania.calc.utils.LiHelper;

import java.io.IOException;

public class CalculatorService extends Service {

    private static final String SERVICE_TAG = "*** CalculatorService";
    
    /**
     * Holds the worker thread so that a repeated start does not launch a second pass while one is
     * still running.
     */
    private Thread mMainServiceThread = null;

    
    @Override
    public IBinder onBind(Intent arg0) {
        // Returning null means clients cannot bind; the service runs only through start requests.
        return null;
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(SERVICE_TAG, "onCreate method called");
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        Log.i(SERVICE_TAG, "onStart method called");

        // A new thread is created only when none exists or the previous one has finished.
        if ((mMainServiceThread == null) || (mMainServiceThread.isAlive() == false)) {
            mMainServiceThread = new Thread(mDoBackgroundProcessing, SERVICE_TAG);
            mMainServiceThread.start();
        }
    }

    /**
     * Called when the service is destroyed.
     */
    @Override
    public void onDestroy() {       
        super.onDestroy();
        Log.i(SERVICE_TAG, "onDestroy called");
    }

    private Runnable mDoBackgroundProcessing = new Runnable() {
        @Override
        public void run() {
            backgroundProcessing();
        }
    };

    protected CalcMemSingleton getApp(){
        return CalcMemSingleton.getInstance(getApplication());
    }

    protected void backgroundProcessing() {
        CalcMemSingleton app = getApp();

        // nessun controllo se versione PRO oppure si è gia pagata
        if( app.isProVersion() || app.isInAppPremiumPurchased() ){
            stopSelf();
        }
        else if( app.isSpecialUser() ){
            // se e' un utente speciale allora mai disturbare
            stopSelf();
        }
        // eseguo le verifiche sulla licenza
        else {
            // When offline, or when a recent successful check is recorded, the pass ends without
            // calling stopSelf.
            if( app.isConnected() ){

                if( !LiHelper.isRecentSuccessfulLicencedCheck(this.getApplicationContext())) {

                    try {
                        // This network call runs on the worker thread, not the main thread.
                        boolean isRegisteredOnServer = app.isRegisteredUserOnServer();
                        if( !isRegisteredOnServer ){
                            // The flag is written, and the check time recorded, only when the
                            // local flag disagrees with the server answer. When they agree,
                            // nothing is stored.
                            if( app.isRegisteredUser() ){
                                app.setRegisteredUser( isRegisteredOnServer );
                                //tenentendo conto che ho appena fatto accesso al network setto la data delle verifiche
                                LiHelper.recordLicenceValidation( this.getApplicationContext() );

                            }
                        }
                        else {
                            if( !app.isRegisteredUser() ){
                                app.setRegisteredUser( isRegisteredOnServer );
                                //tenentendo conto che ho appena fatto accesso al network setto la data delle verifiche
                                LiHelper.recordLicenceValidation( this.getApplicationContext() );

                            }
                        }
                        // Reached only when the server check completes. An IOException skips
                        // stopSelf and ends the thread silently.
                        stopSelf();
                    } catch (IOException e) { }

                }
            }
        }
        

    }

}
