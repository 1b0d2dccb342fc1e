/*
 * Lets an operator replace the bay ID stored in BayId.txt on external storage. On each click the
 * typed ID is parsed and accepted only if it lies from zero up to, but not including, the count on
 * the first line of Bays.txt; accepted text overwrites BayId.txt. Every click then calls
 * SplashScreen.setBayid() and refreshes the old-ID field from SplashScreen.Bayid.
 */
package com.example.yashdeep_singh.sorit;

import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class ChangeIDActivity extends AppCompatActivity {

    EditText editTextNewDeviceID,editTextOldDeviceID;
    Button change;
    /**
     * Recomputed on every click before it is read, so a value from an earlier click never carries
     * over.
     */
    Boolean validId=false;

    /**
     * validIDnumbers is the count read from Bays.txt; newId is the parsed user entry.
     */
    int validIDnumbers,newId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_id);

        change=findViewById(R.id.buttonConfirmChangeID);
        editTextNewDeviceID=findViewById(R.id.editTextNewDeviceID);
        editTextOldDeviceID=findViewById(R.id.editTextOldDeviceID) ;
        editTextOldDeviceID.setText(SplashScreen.Bayid);


        change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty new-ID field skips all file work, but the refresh after this if/else
                // still runs.
                if(editTextNewDeviceID.getText().toString()==null || editTextOldDeviceID.getText().toString()==null || editTextNewDeviceID.getText().toString().equalsIgnoreCase(""))
                {

                }
                else{
                    // The typed text, not the parsed number, is what gets written, so "03" passes
                    // the check as 3 and is stored as "03".
                    String content=editTextNewDeviceID.getText().toString();
                    try {
                        File sdcard = Environment.getExternalStorageDirectory();
                        File file = new File(sdcard,"/Bays.txt");
                        FileInputStream fIn = new FileInputStream(file);
                        BufferedReader myReader = new BufferedReader(
                                new InputStreamReader(fIn));
                        // first line of Bays.txt holds the number of valid bay IDs
                        validIDnumbers= Integer.parseInt(myReader.readLine());
                        myReader.close();
                        newId=Integer.parseInt(editTextNewDeviceID.getText().toString());
                        // Example: if Bays.txt starts with 5, IDs 0 to 4 pass, while 5 and -1
                        // fail.
                        if (newId<validIDnumbers && newId>=0)
                        {
                            validId=true;
                        }else{
                            validId=false;
                        }
                        if (validId)
                        {
                            File changeID = new File(Environment.getExternalStorageDirectory(),"/BayId.txt");
                            // Opened without append, so BayId.txt is truncated and holds only the
                            // new ID.
                            FileOutputStream outputStream=new FileOutputStream(changeID);
                            outputStream.write(content.getBytes());
                            outputStream.close();
                            Toast.makeText(getApplicationContext(),"DONE",Toast.LENGTH_SHORT).show();
                        }
                        else
                        {

                            Toast.makeText(getApplicationContext(),"Enter Valid ID",Toast.LENGTH_SHORT).show();
                        }
                    } catch (NumberFormatException e) {
                        Toast.makeText(getApplicationContext(),"Enter Valid ID",Toast.LENGTH_SHORT).show();
                    } catch (FileNotFoundException e) {
                        // Raised when Bays.txt is absent or BayId.txt cannot be opened for
                        // writing.
                        Toast.makeText(getApplicationContext(),"Contact Admin",Toast.LENGTH_SHORT).show();
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(),"Contact Admin, Unable to Change",Toast.LENGTH_SHORT).show();
                    }
                }
                // Runs after every click, even a rejected one, so the old-ID field always shows
                // what SplashScreen holds.
                SplashScreen.setBayid();
                editTextOldDeviceID.setText(SplashScreen.Bayid);
            }
        });



    }
}
