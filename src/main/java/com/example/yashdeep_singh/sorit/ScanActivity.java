/*
 * Runs a handheld scanning screen. Each code scanned or typed into one edit field is sorted by its
 * prefix. Bay codes change the stored bay on the device, and every other code is sent to the
 * server. Three buttons send fixed command codes by the same route. Each request goes through
 * GetResult, which reads the shared barcodeRead field in the background and adds
 * SplashScreen.Bayid to the query. On the UI thread it then splits the semicolon-separated reply
 * into bag number, destination, message and a true/false flag. While a request is open,
 * scanInProgress is 1 and new scans are dropped with a toast.
 */
package com.example.yashdeep_singh.sorit;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

public class ScanActivity extends AppCompatActivity {
    /**
     * Written by the background task and returned as its result. The default "Server not
     * Connected" makes onPostExecute take its error branch.
     */
    String responseFromServer;
    ProgressBar progressBar;
    LinearLayout linearLayoutBag;
    RelativeLayout relativeLayoutD1;
    EditText ScannedBarcode;
    TextView textView_D1_Support;
    TextView textView_D1;
    TextView textView_D2;
    Button delink, closebag, newbag;
    /**
     * Holds the code the next GetResult sends. It is set just before execute and read later on the
     * background thread, so a newer assignment made before the URL is built would be sent instead.
     */
    String barcodeRead;
    TextView textViewBarcodeScanned,textViewBarcodeScannedBagSeal, textView_Baynumber,textViewTrueFalse,empID;
    TextView textViewResponseFromServer;
    Button buttonScanBarcode;
    /**
     * 0 when idle, and 1 from onPreExecute until the end of onPostExecute. The text watcher
     * ignores scans while it is 1.
     */
    int scanInProgress = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getSupportActionBar().hide();
        responseFromServer = null;
        textView_Baynumber= findViewById(R.id.textView_Baynumber);
        // Shows the bay that SplashScreen loaded from BayId.txt at startup.
        textView_Baynumber.setText(SplashScreen.Bayid);
        empID = findViewById(R.id.textviewID);
        linearLayoutBag = findViewById(R.id.linearLayoutBag);
        relativeLayoutD1 = findViewById(R.id.relativeLayoutD1);
        textViewBarcodeScanned = findViewById(R.id.textViewBarcodeScanned);
        textViewBarcodeScannedBagSeal = findViewById(R.id.textViewBarcodeScannedBagSeal);
        ScannedBarcode = findViewById(R.id.editTextBarcodeScan);
        buttonScanBarcode = findViewById(R.id.buttonScanBarcode);
        textViewResponseFromServer = findViewById(R.id.textViewResponseFromServer);
        textViewTrueFalse = findViewById(R.id.textViewTrueFalse);
        textView_D1 = findViewById(R.id.textview_D1);
        textView_D1_Support = findViewById(R.id.textview_D1_Support);
        textView_D2 = findViewById(R.id.textView_D2);
        // The bag panel and the bag-seal line stay hidden until a server reply or a seal scan
        // shows them.
        linearLayoutBag.setVisibility(View.INVISIBLE);
        textViewBarcodeScannedBagSeal.setVisibility(View.INVISIBLE);
        progressBar = findViewById(R.id.progressBar);
        closebag = findViewById(R.id.buttonclosebag);
        newbag = findViewById(R.id.buttonnewbag);
        delink = findViewById(R.id.buttondelink);

        // Each button sends its fixed command code through actionbyButton, which appends a value
        // derived from the bay.
        closebag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionbyButton("CLSBAG");
            }
        });

        newbag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionbyButton("NEWBAG");
            }
        });
        delink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionbyButton("DELINK");
            }
        });

        // Scans are processed only once this watcher is attached.
        getBarcode();
    }
    @Override
    protected void onPause() {
        super.onPause();

        // Asks ActivityManager to bring this task back to the front whenever the screen pauses, so
        // the scanner screen returns to the foreground.
        ActivityManager am = (ActivityManager)getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        am.moveTaskToFront(getTaskId(), 0);
    }

    @Override
    public void onBackPressed()
    {
        finish();
        super.onBackPressed();
    }
    /**
     * Installs the watcher that handles each completed scan. It sorts codes into employee, bay,
     * bag-seal and other codes, and every branch except bay starts a GetResult.
     */
    public void getBarcode() {
        ScannedBarcode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.d("Barcode",ScannedBarcode.getText().toString());
                // The watcher also fires when the code clears the field with setText(""). Skipping
                // empty text keeps that from being handled as a scan.
                if(!ScannedBarcode.getText().toString().equals(""))
                {
                    if (scanInProgress == 0) {
                        barcodeRead = ScannedBarcode.getText().toString();
                        // Codes starting with EMP are also copied into the empID view before being
                        // sent like any other code.
                        if (barcodeRead.startsWith("EMP")) {
                            textViewBarcodeScanned.setText(barcodeRead);
                            empID.setText(barcodeRead);
                            progressBar.setVisibility(View.VISIBLE);
                            GetResult con = new GetResult();
                            con.execute();
                            // Clearing is safe here because barcodeRead already holds the code the
                            // task will send.
                            ScannedBarcode.setText("");
                        }

                        else if (barcodeRead.toUpperCase().startsWith("BAY")) {
                            try {
                                textViewBarcodeScanned.setText(barcodeRead);
                                String baynumber = barcodeRead.split("-")[1];
                                // The display and the shared SplashScreen.Bayid change only after
                                // updateBay has checked the range and written the file, so later
                                // requests use the new bay.
                                if (updateBay(baynumber)) {
                                    textView_Baynumber.setText(baynumber);
                                    SplashScreen.Bayid = baynumber;
                                    ScannedBarcode.setText("");
                                    relativeLayoutD1.setVisibility(View.INVISIBLE);
                                    textViewResponseFromServer.setText("Bay updated");
                                } else {
                                    textView_D1_Support.setVisibility(View.INVISIBLE);
                                    relativeLayoutD1.setBackgroundColor(ContextCompat.getColor(ScanActivity.this.getBaseContext(), R.color.colorRedText));
                                    textView_D1.setVisibility(View.VISIBLE);
                                    relativeLayoutD1.setVisibility(View.VISIBLE);
                                    textView_D1.setText("ERR");
                                    textViewResponseFromServer.setText("Bay not updated");
                                    ScannedBarcode.setText("");
                                }
                            } catch (Exception e) {
                                textView_D1_Support.setVisibility(View.INVISIBLE);
                                relativeLayoutD1.setBackgroundColor(ContextCompat.getColor(ScanActivity.this.getBaseContext(), R.color.colorRedText));
                                relativeLayoutD1.setVisibility(View.VISIBLE);
                                textView_D1.setVisibility(View.VISIBLE);
                                textView_D1.setText("ERR");
                                textViewResponseFromServer.setText("Bay not updated");
                                ScannedBarcode.setText("");
                            }
                        }
                        else if (barcodeRead.startsWith("BAG-SEAL")) {
                            textViewBarcodeScannedBagSeal.setVisibility(View.VISIBLE);
                            textViewBarcodeScannedBagSeal.setText(barcodeRead);
                            progressBar.setVisibility(View.VISIBLE);
                            GetResult con = new GetResult();
                            con.execute();
                            ScannedBarcode.setText("");
                        }
                        else {
                            textViewBarcodeScannedBagSeal.setVisibility(View.INVISIBLE);
                            textViewBarcodeScanned.setText(barcodeRead);
                            progressBar.setVisibility(View.VISIBLE);
                            GetResult con = new GetResult();
                            con.execute();
                            ScannedBarcode.setText("");
                        }
                    } else {
                        Toast.makeText(ScanActivity.this.getApplicationContext(), "Waiting for Server Response", Toast.LENGTH_SHORT).show();
                        ScannedBarcode.setText("");
                        textView_D1.setText("");
                        textView_D1_Support.setText("");
                    }
                }
            }
        });
    }

    /**
     * Accepts a bay only when 0 <= bay < maxBays. With maxBays 400, "399" is written and "400" is
     * rejected with a toast. A valid bay overwrites BayId.txt, which SplashScreen.setBayid reads
     * back. Returns false when the value is out of range or the file write fails; non-numeric
     * input throws to the caller.
     */
    public boolean updateBay(String bay){
        boolean success = true;
        try {
            Integer maxID = Integer.parseInt(SplashScreen.maxBays);
            Integer newId= Integer.parseInt(bay);
            Boolean valid;
            if(newId<maxID && newId>=0)
                valid = true;
            else
                valid = false;
            if(valid == true)
            {
                File file = new File(Environment.getExternalStorageDirectory(),"/BayId.txt");
                FileOutputStream outputStream;
                outputStream = new FileOutputStream(file);
                // Only the digits are written, with no newline, and setBayid reads them back with
                // readLine.
                outputStream.write(bay.getBytes());
                outputStream.close();
            }
            else
            {
                Toast.makeText(getApplicationContext(), "Enter Valid ID", Toast.LENGTH_SHORT).show();
                success=false;
            }
        } catch (FileNotFoundException e) {
            Toast.makeText(getApplicationContext(), "Contact Admin", Toast.LENGTH_SHORT).show();
            success = false;
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Contact Admin, Unable to Change", Toast.LENGTH_SHORT).show();
            success = false;
        }
        return success;
    }

    /**
     * Appends a hyphen and 9000 plus the bay, so CLSBAG with bay 12 becomes CLSBAG-9012. It stores
     * the result in barcodeRead and sends it without checking scanInProgress. A null or empty bay
     * only shows a toast, and a non-numeric bay such as ERR throws NumberFormatException here.
     */
    public void actionbyButton(String barcode)
    {
        if(SplashScreen.Bayid!=null && !SplashScreen.Bayid.equals("")) {
            Integer ptl = 9000 + Integer.parseInt(SplashScreen.Bayid);
            barcode += "-" + ptl;
            textViewBarcodeScanned.setText(barcode);
            barcodeRead = barcode;
            GetResult connection = new GetResult();
            connection.execute();
        }
        else
        {
            Toast.makeText(ScanActivity.this.getApplicationContext(), "Bay ID not found", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends barcodeRead with the current bay and shows the reply. The busy flag is set in
     * onPreExecute and cleared in onPostExecute.
     */
    private class GetResult extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... args) {
            responseFromServer = "Server not Connected";
            try {
                Log.d("SortIT", "doInBackground started");
                // The query is awb=Bay-<bay>;<code>, and only the code is URL-encoded. Bay 12 and
                // code X1 give getHHTResponse.php?awb=Bay-12;X1 appended to serverURL.
                URL myUrl = new URL(SplashScreen.serverURL + "getHHTResponse.php?awb=Bay-" + SplashScreen.Bayid + ";" + URLEncoder.encode(barcodeRead, "UTF-8"));
                Log.d("SortIT", myUrl.toString());
                URLConnection connection = myUrl.openConnection();
                Log.d("SortIT", "1");
                // Connect and read each time out after 5 seconds, and either timeout ends in the
                // catch below.
                connection.setConnectTimeout(5 * 1000);
                connection.setReadTimeout(5 * 1000);
                Log.d("SortIT", "1");
                connection.connect();
                InputStreamReader streamReader = new InputStreamReader(connection.getInputStream());
                BufferedReader reader = new BufferedReader(streamReader);
                StringBuilder stringBuilder = new StringBuilder();
                String inputLine;
                // Lines are joined with no separator, so a reply spread over several lines becomes
                // one string before it is split on semicolons.
                while ((inputLine = reader.readLine()) != null) {
                    stringBuilder.append(inputLine);
                }
                reader.close();
                streamReader.close();
                responseFromServer = stringBuilder.toString();
                Log.d("SortIT", "Try Executed");
            } catch (Exception e) {
                responseFromServer = "Server not Connected";
                e.printStackTrace();
            }
            Log.d("SortIT", responseFromServer);
            Log.d("SortIT", "doInBackground done");
            return responseFromServer;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.d("SortIT", "onPostExecute");
            textViewResponseFromServer.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            // The server's own error prefixes and the local failure text all show a red ERR panel
            // with "No response".
            if (result.startsWith("Server Error") || result.startsWith("ServerError") || result.startsWith("Server not")) {
                linearLayoutBag.setVisibility(View.VISIBLE);
                relativeLayoutD1.setVisibility(View.VISIBLE);
                textView_D1_Support.setVisibility(View.INVISIBLE);
                textViewTrueFalse.setVisibility(View.INVISIBLE);
                textView_D2.setVisibility(View.INVISIBLE);
                relativeLayoutD1.setBackgroundColor(Color.RED);
                textView_D1.setText("ERR");
                textViewResponseFromServer.setText("No response");
            } else {
                // Fields by position are bag number, destination, message and true/false flag, as
                // in "B07;DEL;OK;true". Fields past the fourth are ignored. Because split drops
                // trailing empty fields, a shorter reply leaves the views of missing fields
                // unchanged.
                String[] resData = result.split(";");
                for (int i = 1; i <= resData.length; i++) {
                    String r = resData[i - 1];
                    if (i == 1)  // Bag Number
                    {
                        if (!r.equalsIgnoreCase("")) {
                            linearLayoutBag.setVisibility(View.VISIBLE);
                            textView_D1.setVisibility(View.VISIBLE);
                            textView_D1_Support.setVisibility(View.VISIBLE);
                            // A literal ERR bag number is shown on red with the support text
                            // hidden. Any other value is shown on the primary dark colour.
                            if (r.equals("ERR")) {
                                textView_D1_Support.setVisibility(View.INVISIBLE);
                                relativeLayoutD1.setBackgroundColor(Color.RED);
                                textView_D1.setText(r);
                            } else {
                                textView_D1_Support.setVisibility(View.VISIBLE);
                                relativeLayoutD1.setBackgroundColor(ContextCompat.getColor(ScanActivity.this.getBaseContext(), R.color.colorPrimaryDark));
                                textView_D1.setText(r);
                            }

                        } else {
                            // An empty bag number hides the bag panel and both D1 texts.
                            linearLayoutBag.setVisibility(View.INVISIBLE);
                            textView_D1.setVisibility(View.INVISIBLE);
                            textView_D1_Support.setVisibility(View.INVISIBLE);
                        }
                    } else if (i == 2) //Destination
                    {
                        if (!r.equalsIgnoreCase("")) {
                            linearLayoutBag.setVisibility(View.VISIBLE);
                            textView_D2.setVisibility(View.VISIBLE);
                            textView_D2.setText(r);
                        } else {
                            linearLayoutBag.setVisibility(View.INVISIBLE);
                            textView_D2.setVisibility(View.INVISIBLE);
                        }
                    }
                    else if (i == 3) //Server Response
                    {
                        // The D1 panel is shown only when the first field holds a bag number, and
                        // the message text is set in both cases.
                        if(resData[0].equalsIgnoreCase("")) {
                            relativeLayoutD1.setVisibility(View.INVISIBLE);
                            textViewResponseFromServer.setText(r);
                        }
                        else {
                            relativeLayoutD1.setVisibility(View.VISIBLE);
                            textViewResponseFromServer.setText(r);
                        }
                    }
                    else if (i == 4) //True or False
                    {
                        // The flag view is shown only for "true", compared case-insensitively.
                        if(r.equalsIgnoreCase("true"))
                        {
                            textViewTrueFalse.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            textViewTrueFalse.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }
            // Cleared last, so scans are accepted again only after the reply is on screen.
            scanInProgress = 0;
        }

        @Override
        protected void onPreExecute() {
            // Set on the UI thread before the background work starts, so the watcher rejects a
            // scan that comes right after this one.
            scanInProgress = 1;
            textViewResponseFromServer.setVisibility(View.VISIBLE);
            textViewResponseFromServer.setText("Waiting for Server");
        }
    }
}
