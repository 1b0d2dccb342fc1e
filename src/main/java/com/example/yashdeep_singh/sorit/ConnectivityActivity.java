/*
 * Shows whether the server is reachable and the current bay ID, and guards two paths: operator
 * login to ScanActivity, and a bay-ID change reached through a password dialog that compares input
 * with the first line of Password.txt. The initial status comes from the "serverConnectionString"
 * extra; tapping the status image runs Serverconn, which tries to connect to
 * SplashScreen.serverURL off the UI thread and then sets text, colour, icon and the login button's
 * enabled state. The bay label is refreshed from SplashScreen.Bayid on create and resume, so it
 * shows changes made in ChangeIDActivity. Back presses are ignored, and onPause asks
 * ActivityManager to bring this task to the front.
 */
package com.example.yashdeep_singh.sorit;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

public class ConnectivityActivity extends AppCompatActivity {

    // This Activity is the Checking Server is connected or not

    String pass;
    EditText password;
    Button submit,cancel;

    /**
     * Static, so it is shared across instances and reachable by class name.
     */
    public static TextView textViewBayNumber_ServerConnection;
    TextView textViewServerStatus;
    ImageView imageViewServerConnection;
    Button buttonChangeID;
    Button buttonOperatorLogin;
    /**
     * Written by Serverconn's background thread and returned to onPostExecute.
     */
    private String res;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connectivity);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);getSupportActionBar().hide();

        textViewServerStatus=findViewById(R.id.textViewServerStatus);
        imageViewServerConnection=findViewById(R.id.imageViewServerConnection);
        textViewBayNumber_ServerConnection=findViewById(R.id.textViewBayNumber_ServerConnection);
        buttonOperatorLogin=findViewById(R.id.buttonOperatorLogin);

        Intent callingActivity=getIntent();
        // The launching intent must carry this extra; without it getExtras() or the comparison
        // below would dereference null.
        String serverConnectionString=callingActivity.getExtras().getString("serverConnectionString");

        // Built once and reused; the password field is cleared on success and on cancel so old
        // input does not reappear.
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.layout);
        dialog.setTitle("Enter Password");

        // set the custom dialog components - buttons and password field
        cancel = dialog.findViewById(R.id.button_cancel);
        submit=dialog.findViewById(R.id.button_submit);
        password=dialog.findViewById(R.id.editText_Password);

        textViewBayNumber_ServerConnection.setText(SplashScreen.Bayid);

        // Only the connected case is handled here; any other string leaves these views as the
        // layout defines them.
        if(serverConnectionString.equalsIgnoreCase("Server is Connected"))
        {
            textViewServerStatus.setText(serverConnectionString);
            textViewServerStatus.setTextColor(Color.GREEN);
            imageViewServerConnection.setImageResource(R.drawable.tick);
            buttonOperatorLogin.setEnabled(true);

        }


        buttonChangeID = findViewById(R.id.ButtonChangeID);
        buttonChangeID.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                dialog.show();

            }
        });

        buttonOperatorLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ConnectivityActivity.this,ScanActivity.class));
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Password.txt is read on every submit, so edits to it apply without restarting.
                File sdcard = Environment.getExternalStorageDirectory();
                //Get the text file
                File file = new File(sdcard,"/Password.txt");
                try {
                    FileInputStream fIn = new FileInputStream(file);
                    BufferedReader myReader = new BufferedReader(
                            new InputStreamReader(fIn));
                    pass= myReader.readLine();
                    myReader.close();
                } catch (FileNotFoundException e) {
                    Toast.makeText(getApplicationContext(),"CONTACT ADMIN, Password Not Found",Toast.LENGTH_LONG).show();
                } catch (IOException e) {
                    Toast.makeText(getApplicationContext(),"CONTACT ADMIN, No Password",Toast.LENGTH_LONG).show();
                }

                // If reading failed, pass keeps its previous value; on the first attempt that is
                // null, and equals(null) is false, so access is refused.
                if(password.getText().toString().equals(pass))
                {
                    startActivity(new Intent(ConnectivityActivity.this, ChangeIDActivity.class));
                    password.setText("");
                    dialog.dismiss();
                }else
                {
                    Toast.makeText(getApplicationContext(),"Incorrect Password",Toast.LENGTH_SHORT).show();
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                password.setText("");

            }
        });

        imageViewServerConnection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new task per tap, because an AsyncTask instance can be executed only once.
                Serverconn checkConnection=new Serverconn();
                checkConnection.execute();
            }
        });
    }

    @Override
    public void onResume(){
        super.onResume();
        // Picks up any ID written while ChangeIDActivity was in front.
        textViewBayNumber_ServerConnection.setText(SplashScreen.Bayid);
    }


    @Override
    public void onBackPressed() {

    }


    @Override
    protected void onPause() {
        super.onPause();
        ActivityManager am = (ActivityManager)getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        // Requests that this activity's task return to the front whenever it is paused.
        am.moveTaskToFront(getTaskId(), 0);
    }
    private class Serverconn extends AsyncTask<String,Void,String> {

        @Override
        protected String doInBackground(String... params) {

            // Set first so any exception path still reports not connected.
            res="Server not Connected";

            try {
                Log.d("SortIT","doInBackground started");
                URL myUrl = new URL(SplashScreen.serverURL);

                Log.d("SortIT",myUrl.toString());

                URLConnection connection = myUrl.openConnection();
                Log.d("SortIT","1");

                // Limits only the connect phase to 3000 ms; no read timeout is set.
                connection.setConnectTimeout(3000);
                Log.d("SortIT","1");

                connection.connect();
                // Reached only when connect() returns without throwing; no response is read.
                res="Server is Connected";
                Log.d("SortIT","Try Executed");

            } catch (Exception e) {
                res = "Server not Connected";
                e.printStackTrace();

            }
            Log.d("SortIT",res);
            Log.d("SortIT","doInBackground done");
            return res;    //result is returned as a String variable
        }

        @Override
        protected void onPostExecute(String result) {
            Log.d("SortIT","onPostExecute");

            // Uses the same literal as doInBackground and onCreate, so all three must change
            // together.
            if(result.equalsIgnoreCase("Server is Connected"))
            {
                textViewServerStatus.setText(result);
                textViewServerStatus.setTextColor(Color.GREEN);
                imageViewServerConnection.setImageResource(R.drawable.tick);
                buttonOperatorLogin.setEnabled(true);
            }
            else
            {
                textViewServerStatus.setText(result);
                textViewServerStatus.setTextColor(Color.RED);
                imageViewServerConnection.setImageResource(R.drawable.cross);
                buttonOperatorLogin.setEnabled(false);
            }

        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, naming the URL being tried.
            Toast.makeText(getApplicationContext(), "Checking server connection:"+SplashScreen.serverURL, Toast.LENGTH_SHORT).show();

        }

    }
}
