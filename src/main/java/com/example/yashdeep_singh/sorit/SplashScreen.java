/*
 * Runs the startup screen. It animates the logo and asks for external-storage write permission. It
 * loads the server URL, current bay and bay limit from text files in external storage into static
 * fields that other screens read. Serverconn then probes the server, and 2.5 seconds after it
 * finishes the probe result is passed to ConnectivityActivity and this screen closes. The loads
 * and the probe run in onCreate and again when the permission is granted. Each loader creates its
 * missing file with a default and sets its field to ERR on other read errors.
 */
package com.example.yashdeep_singh.sorit;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

public class SplashScreen extends AppCompatActivity {

    private ImageView logo;
    private String res;
    /**
     * Static fields shared with other screens. Bayid is the current bay as text, and maxBays is
     * the exclusive upper bound for bay numbers.
     */
    public static String Bayid,maxBays;
    public static String zoneBayArea = "ZONE02";
    /**
     * Kept when URL.txt is missing and written into the new file; otherwise replaced by that
     * file's first line.
     */
    public static String serverURL="http://172.22.0.10:81/";
    /**
     * Set before the probe starts and returned by getAppContext.
     */
    private static Context context;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getSupportActionBar().hide();
        logo=findViewById(R.id.imageView);

        //Animation
        Animation anim =  AnimationUtils.loadAnimation(this,R.anim.animation);
        logo.setAnimation(anim);
        // The permission answer arrives later, so the loads below run now anyway and run again in
        // onRequestPermissionsResult once permission is granted.
        checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 101);
        setServerURL();
        setBayid();
        setBays();
        Serverconn conn = new Serverconn();
        context=getApplicationContext();
        conn.execute();
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
    public void checkPermission(String permission, int requestCode)
    {
        if (ContextCompat.checkSelfPermission(this,permission)== PackageManager.PERMISSION_DENIED)
        {
            ActivityCompat.requestPermissions(this,new String[]{permission},requestCode);
        }
        else
        {
            Toast.makeText(this,"Permission already granted",Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    public void onRequestPermissionsResult(int RequestCode, @NonNull String[] permission, @NonNull int[] grantResult) {
        super.onRequestPermissionsResult(RequestCode,permission,grantResult);
        // 101 matches the request code passed from onCreate.
        if(RequestCode==101)
        {
            if(grantResult.length>0 && grantResult[0]==(PackageManager.PERMISSION_GRANTED))
            {
                Toast.makeText(this,"Storage Permission Granted",Toast.LENGTH_SHORT).show();
                setServerURL();
                setBayid();
                setBays();
                Serverconn conn = new Serverconn();
                context=getApplicationContext();
                conn.execute();
            }
            else
            {
                Toast.makeText(this,"Storage Permission Denied",Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Passes the probe result to ConnectivityActivity as the serverConnectionString extra.
     */
    void changeActivity(String status)
    {
        Intent i = new Intent(SplashScreen.this, ConnectivityActivity.class);
        i.putExtra("serverConnectionString",status);
        Log.d("SortIT","changing activity");
        startActivity(i);
    }

    /**
     * Only the first line of URL.txt is used. A missing file is created holding the current
     * serverURL, and any other read error sets serverURL to ERR.
     */
    public static void setServerURL()
    {
        File urlFile = new File(Environment.getExternalStorageDirectory(),"/URL.txt");
        try {
            FileInputStream fIn = new FileInputStream(urlFile);
            BufferedReader myReader = new BufferedReader(
                    new InputStreamReader(fIn));
            serverURL = myReader.readLine();
            myReader.close();
        }
        catch (java.io.FileNotFoundException e)
        {
            try {
                File urlFileOut = new File(Environment.getExternalStorageDirectory(),"/URL.txt");
                FileOutputStream outputStream;
                outputStream = new FileOutputStream(urlFileOut);
                outputStream.write(serverURL.getBytes());
                outputStream.close();
            } catch (IOException f) {
                f.printStackTrace();
            }
        }
        catch (IOException e)
        {
            serverURL = "ERR";
        }
    }
    /**
     * Reads the bay from the first line of BayId.txt. A missing file is created with bay "0", and
     * any other read error sets Bayid to ERR.
     */
    public static void setBayid()
    {
        File BayidFile = new File(Environment.getExternalStorageDirectory(),"/BayId.txt");
        try {
            FileInputStream fIn = new FileInputStream(BayidFile);
            BufferedReader myReader = new BufferedReader(
                    new InputStreamReader(fIn));
            Bayid = myReader.readLine();
            myReader.close();
        }
        catch (java.io.FileNotFoundException e)
        {
            try {
                File BayidFileOut = new File(Environment.getExternalStorageDirectory(),"/BayId.txt");
                FileOutputStream outputStream;
                outputStream = new FileOutputStream(BayidFileOut);
                Bayid = "0";
                outputStream.write(Bayid.getBytes());
                outputStream.close();
            } catch (IOException f) {
                f.printStackTrace();
            }
        }
        catch (IOException e)
        {
            Bayid = "ERR";
        }
    }

    /**
     * Reads the bay limit from the first line of Bays.txt. A missing file is created with "400",
     * which allows bays 0 to 399 in ScanActivity.updateBay.
     */
    public static void setBays()
    {
        File bays = new File(Environment.getExternalStorageDirectory(),"/Bays.txt");
        try {
            FileInputStream fIn = new FileInputStream(bays);
            BufferedReader myReader = new BufferedReader(
                    new InputStreamReader(fIn));
            maxBays = myReader.readLine();
            myReader.close();
        }
        catch (java.io.FileNotFoundException e)
        {
            try {
                File baysfileout = new File(Environment.getExternalStorageDirectory(),"/Bays.txt");
                FileOutputStream outputStream;
                outputStream = new FileOutputStream(baysfileout);
                maxBays = "400";
                outputStream.write(maxBays.getBytes());
                outputStream.close();
            } catch (IOException f) {
                f.printStackTrace();
            }
        }
        catch (IOException e)
        {
            maxBays = "ERR";
        }
    }

    public static Context getAppContext() {
        return SplashScreen.context;
    }


    /**
     * Checks only that a connection to serverURL can be opened within 3 seconds, without sending a
     * request or reading a reply. It stores the outcome in res as well as returning it.
     */
    private class Serverconn extends AsyncTask<String,Void,String> {
        @Override
        protected String doInBackground(String... params) {
            res = "Server not Connected";
            try {
                Log.d("SortIT","doInBackground started");
                // A value that is not a URL, such as ERR, throws here and gives "Server not
                // Connected".
                URL myUrl = new URL(serverURL);
                Log.d("SortIT","1");
                URLConnection connection = myUrl.openConnection();
                Log.d("SortIT","1");
                connection.setConnectTimeout(3000);
                Log.d("SortIT","1");
                connection.connect();
                res = "Server is Connected";
                Log.d("SortIT","Try Executed");
            } catch (Exception e) {
                res="Server not Connected";
                e.printStackTrace();
            }
            Log.d("SortIT", res);
            Log.d("SortIT", "doInBackground done");
            return res;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onPostExecute(String result) {
            Log.d("SortIT", "onPostExecute");

            final Handler handler = new Handler();
            // After 2.5 seconds the bay is read from file again and ConnectivityActivity is
            // started. finish() then removes the splash screen from the back stack.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setBayid();
                    changeActivity(res);
                    SplashScreen.this.finish();
                }
            }, 2500);
            Log.d("SortIt", "delay done");
        }
    }
}
