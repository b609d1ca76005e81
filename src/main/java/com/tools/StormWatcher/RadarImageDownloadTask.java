/*
 * Runs a Radar's image download off the main thread behind an indeterminate, cancelable progress
 * dialog. doInBackground keeps the radar and returns its bitmap, or null after any exception,
 * whose message is toasted on the main thread. onPostExecute only dismisses the dialog; the bitmap
 * is neither stored nor forwarded here.
 */
package com.tools.StormWatcher;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.File;

public class RadarImageDownloadTask extends AsyncTask<Radar, Void, Bitmap> {
    public Context context;
    public File resultFile = null;
    public String resultHTML = "";
    public int bufferLength = 4096;
    public String urlTxt = "";
    public String errorTxt = "";
    public Boolean isOK = false;
    public ProgressDialog mProgressDialog;
    
    public boolean showProgress = true;

    public Radar radar;
    
    public RadarImageDownloadTask self; 
    
    public RadarImageDownloadTask(Context context) {
        this.context = context;
        // Inside the anonymous listeners, this refers to the listener, so they reach the task
        // through self.
        self = this;
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage(context.getResources().getString(R.string.loading));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(true);

        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener( ) {
            @Override
            public void onCancel( DialogInterface dialog )
            {
                // A cancelled AsyncTask calls onCancelled rather than onPostExecute. The direct
                // call here is what dismisses the dialog, both for back or outside-touch cancel
                // and for the Cancel button.
                self.cancel(true);
                onPostExecute(null);
            }
        });

        mProgressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, 
                context.getResources().getString(R.string.cancel), 
                new DialogInterface.OnClickListener() 
                {
                   public void onClick(DialogInterface dialog, int which) 
                   {
             self.cancel(true);
             onPostExecute(null);
                   }
         });
    }
    
    @Override
    protected Bitmap doInBackground(Radar... args) {
        Bitmap result = null;
        try
        {
        	// Only the first argument is used. With no arguments, the index error is caught like
        	// any other exception, so the task returns null with a toast.
        	radar = args[0];
            result = radar.DownloadImage();
        } 
        catch (Exception e) 
        {
            errorTxt = e.getMessage();
            final String message = errorTxt;
            // Toasts must be shown on the main thread, so the message is copied into a final local
            // and posted to the main looper.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                }
            });
        }
        
        return result;
        
    }
    
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Set showProgress before execute, since onPreExecute runs on the UI thread at that
        // moment.
        if (showProgress)
        {
            mProgressDialog.show();
        }
    }

    /**
     * After completing background task Dismiss the progress dialog
     * **/
    @Override
    protected void onPostExecute(final Bitmap result) 
    {
        // The flag is checked again so a dialog that was never shown is not dismissed.
        if (showProgress)
        {
            mProgressDialog.dismiss();
        }
    }
}
