/*
 * Collects a loan request from five text fields and four spinners, then emails it twice through a
 * JSON mail service over HTTP: once to the sender address and once to the address the user typed.
 * onCreate binds the views and installs the click handler. The handler validates the input, builds
 * a subject and body, wraps each message in a JSON object and passes both to postRequest.
 * postRequest sends one asynchronous POST per call and shows a progress dialog while it runs. On
 * success it clears the text fields and shows a toast on the main thread, using the successmessage
 * flag shared between the network callback and that runnable.
 */
package com.galrenix.testloan;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    /**
     * Assigned in onCreate and read by the click handler and by clearData.
     */
    EditText firstname, lastname, email, mobile, loanamount;

    /**
     * Endpoint that receives both POSTs made for each valid submission.
     */
    String BASE_URL = "https://sendmail.example/send_mail_app/service/v1/sendmailhandler/";
    String sender_email = "sender@mail.example";
    /**
     * Sent with sender_email inside every JSON payload.
     */
    String password = "YOUR_PASSWORD";


    Button sendmail;

    /**
     * The first item of each spinner is a prompt string, and validation rejects a form that still
     * has it selected.
     */
    Spinner loantime, sales, buisnessage, typeoffbuisnees;
    /**
     * Set true in onResponse before the UI runnable is posted; that runnable shows the success
     * toast and resets it to false.
     */
    Boolean successmessage = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // These lookups must follow setContentView, or they find no views.
        sendmail = findViewById(R.id.sendmail);

        firstname = findViewById(R.id.firstname);
        lastname = findViewById(R.id.lastname);
        email = findViewById(R.id.email);
        mobile = findViewById(R.id.mobile);
        loanamount = findViewById(R.id.loanamount);


        loantime = findViewById(R.id.loantime);
        sales = findViewById(R.id.sales);
        buisnessage = findViewById(R.id.buisnessage);
        typeoffbuisnees = findViewById(R.id.typeoffbuisnees);


        sendmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The form is refused if any text field is empty or any spinner's trimmed
                // selection still equals its prompt text exactly.
                if (TextUtils.isEmpty(firstname.getText().toString()) ||
                        TextUtils.isEmpty(lastname.getText().toString()) ||
                        TextUtils.isEmpty(email.getText().toString()) ||
                        TextUtils.isEmpty(mobile.getText().toString()) ||
                        TextUtils.isEmpty(loanamount.getText().toString()) ||
                        loantime.getSelectedItem().toString().trim().equals("How soon do you want loan") ||
                        sales.getSelectedItem().toString().trim().equals("Last 12 month sales") ||
                        buisnessage.getSelectedItem().toString().trim().equals("How old is your buisness") ||
                        typeoffbuisnees.getSelectedItem().toString().trim().equals("Type of buisness")) {
                    Toast.makeText(MainActivity.this, "check entered details again", Toast.LENGTH_SHORT).show();
                } else {
                    String fname, last_name, mail, contact, amount, time, sale, buisness_age, buisness_Type;
                    fname = firstname.getText().toString().trim();
                    last_name = lastname.getText().toString().trim();
                    mail = email.getText().toString().trim();
                    contact = mobile.getText().toString().trim();
                    amount = loanamount.getText().toString().trim();
                    time = loantime.getSelectedItem().toString().trim();
                    sale = sales.getSelectedItem().toString().trim();
                    buisness_age = buisnessage.getSelectedItem().toString().trim();
                    buisness_Type = typeoffbuisnees.getSelectedItem().toString().trim();

                    // For first name Sam and last name Lee, this gives "Loan request from Sam
                    // Lee".
                    String subject = "Loan request from " + fname + " " + last_name;

                    // Each line reads "label :  value", with two spaces after the colon, and ends
                    // in a newline.
                    String body = "Customer name :  " + fname + " " + last_name + "\n" +
                            "Email :  " + mail + "\n" +
                            "Mobile :  " + contact + "\n" +
                            "Loan Amount :  " + amount + "\n" +
                            "How soon customer want loan :  " + time + "\n" +
                            "Sales in last 12 months :  " + sale + "\n" +
                            "How old buisness is :  "+buisness_age +"\n"+
                            "Buisness Type :  "+buisness_Type+"\n";

                    try {
                        // recipient_email is sender_email here, so one copy goes back to the
                        // sending account, and body_replace carries the body.
                        JSONObject adminObject = new JSONObject();
                        adminObject.put("sender_email",sender_email);
                        adminObject.put("password",password);
                        adminObject.put("recipient_email", sender_email);
                        adminObject.put("subject",subject);
                        adminObject.put("body_replace", body);
                        String adminjsonstring = adminObject.toString();
                        // Same fields as the admin message except the recipient, which is the
                        // email the user typed.
                        JSONObject customerObject = new JSONObject();
                        customerObject.put("sender_email",sender_email);
                        customerObject.put("password",password);
                        customerObject.put("recipient_email", mail);
                        customerObject.put("subject", subject);
                        customerObject.put("body_replace",body);
                        String customerjsonstring = customerObject.toString();
                        try {
                            // Both requests are queued immediately, each with its own dialog, and
                            // they can finish in either order. Network errors arrive in onFailure,
                            // not in this catch.
                            postRequest(BASE_URL, adminjsonstring);
                            postRequest(BASE_URL, customerjsonstring);

                            }
                         catch (IOException e) {
                            e.printStackTrace();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }


    /**
     * Content type for every request body built in postRequest.
     */
    public static final MediaType JSON
            = MediaType.parse("application/json; charset=utf-8");


    //function to send email using api request
    void postRequest(String postUrl, String postBody) throws IOException {

        // A new client is built on each call.
        OkHttpClient client = new OkHttpClient();

        RequestBody body = RequestBody.create(JSON, postBody);

        Request request = new Request.Builder()
                .url(postUrl)
                .post(body)
                .build();


        // Created per request, so one click shows two dialogs, one for each message.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Sending Emial...");
        progressDialog.show();

        okhttp3.Call call = client.newCall(request);

        // enqueue returns at once, and OkHttp runs these callbacks on a background thread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                // Cancel the post on failure.
                call.cancel();
                Log.d("fail message",e.getMessage());
                progressDialog.dismiss();
                // Callbacks run on a background thread; UI work goes to the main thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MainActivity.this, "Mail sending failed. Try again lated", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException {
                // The body can be read only once, so it is logged here for both success and error
                // statuses.
                Log.d("success message",response.body().string());
                if (!response.isSuccessful()) {
                    // A non-2xx status goes through the failure path, so the dialog is dismissed
                    // and the failure toast is shown.
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                successmessage = true;
                progressDialog.dismiss();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Runs once for each successful response, so a click that sends both
                        // messages clears the fields twice.
                        clearData();
                        if(successmessage){
                            Toast.makeText(MainActivity.this, "Successfully send data", Toast.LENGTH_SHORT).show();
                            successmessage = false;
                        }
                    }
                });
            }
        });
    }

    /**
     * Only the five text fields are cleared, so the spinners keep their choices for the next
     * submission.
     */
    void clearData() {
        firstname.setText("");
        lastname.setText("");
        email.setText("");
        mobile.setText("");
        loanamount.setText("");
    }
}
