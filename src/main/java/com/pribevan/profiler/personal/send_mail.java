/*
 * Lets the user collect recipient addresses for a card and send them through SendEmailTask, which
 * reports back through SendCallback. Two static lists hold the recipients in step: one is shown in
 * the list view through recipientsAdapter, and the other is joined into the request. Other screens
 * can reach both lists and can call refreshList to redraw. Send first adds any typed address
 * through addTypedAddress, then refuses an empty list, then starts the task, whose callbacks open
 * and close a progress dialog.
 */
package com.pribevan.profiler.personal;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import app.profiler.MainActivity;
import app.profiler.SendEmailTask;

import com.pribevan.custom.dialogbox.MessageDialog;
import com.pribevan.version.R;

import java.util.ArrayList;

/**
 * Sends a card by e-mail: extra "DATA" is the ucid of the card ("prof_type" says which kind).
 * Recipients are typed in or picked from the contacts (email_phonebook); a tap on one removes it.
 * Send hands them, joined by ",", to SendEmailTask with the user's own ucid.
 */
public class send_mail extends Activity implements SendCallback {
    /**
     * Kept in step with selectedEmailNames, so entry i of one belongs to entry i of the other, and
     * every add and remove touches both at the same index.
     */
    public static ArrayList<String> selectedEmails = new ArrayList<String>();
    public static ArrayList<String> selectedEmailNames = new ArrayList<String>();
    /**
     * Static so that refreshList can reach it without an instance; each onCreate replaces it with
     * an adapter bound to the current activity.
     */
    private static ArrayAdapter<String> recipientsAdapter;
    EditText addressEdit;
    ProgressDialog progressDialog;

    /** Shows selectedEmailNames again, after email_phonebook has changed it. */
    public static void refreshList() {
        if (recipientsAdapter != null) recipientsAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.send_mail);
        // Only a fresh start empties the static lists, so when the activity is recreated with
        // saved state, the recipients chosen before survive.
        if (savedInstanceState == null) {
            selectedEmails.clear();
            selectedEmailNames.clear();
        }
        addressEdit = (EditText) findViewById(R.id.mail_address);
        ListView recipientsList = (ListView) findViewById(R.id.mail_list);
        // The adapter wraps selectedEmailNames itself, so changing that list and calling
        // notifyDataSetChanged is enough to redraw the rows.
        recipientsAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, selectedEmailNames);
        recipientsList.setAdapter(recipientsAdapter);
        recipientsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The same position is removed from both lists to keep them paired; tapping the
                // second of three rows removes index 1 from each.
                selectedEmailNames.remove(position);
                selectedEmails.remove(position);
                refreshList();
            }
        });
        Button addButton = (Button) findViewById(R.id.mail_add);
        addButton.setText(R.string.send_mail_add);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addTypedAddress();
            }
        });
        Button phonebookButton = (Button) findViewById(R.id.mail_phonebook);
        phonebookButton.setText(R.string.send_mail_phonebook);
        phonebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the contacts permission the picker opens at once; otherwise the answer
                // arrives in onRequestPermissionsResult under request code 1.
                if (checkSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED)
                    startActivity(new Intent(send_mail.this, email_phonebook.class));
                else
                    requestPermissions(new String[] {Manifest.permission.READ_CONTACTS}, 1);
            }
        });
        Button sendButton = (Button) findViewById(R.id.mail_send);
        sendButton.setText(R.string.send_mail_send);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text left in the field is added first; if it is not a valid address,
                // addTypedAddress has already set the error and sending stops.
                if (addressEdit.getText().length() > 0 && !addTypedAddress()) return;
                if (selectedEmailNames.isEmpty()) {
                    addressEdit.setError(getString(R.string.send_mail_invalid));
                    return;
                }
                SendEmailTask task = new SendEmailTask(send_mail.this);
                task.configure(send_mail.this, MainActivity.loadOwnUcid(), getIntent().getStringExtra("DATA"),
                        TextUtils.join(",", selectedEmails), send_mail.this);
                task.execute();
            }
        });
    }

    /** Adds the typed address when it is one; false (and a hint on the field) when it is not. */
    private boolean addTypedAddress() {
        String address = addressEdit.getText().toString().replaceAll("\\s", "");
        if (!Patterns.EMAIL_ADDRESS.matcher(address).matches()) {
            addressEdit.setError(getString(R.string.send_mail_invalid));
            return false;
        }
        // A duplicate is not added again, yet the field is still cleared and true is returned, so
        // Send goes on with the existing list.
        if (!selectedEmailNames.contains(address)) {
            selectedEmailNames.add(address);
            selectedEmails.add(address);
        }
        addressEdit.setText("");
        refreshList();
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // email_phonebook lists nothing when the contacts stay closed to it
        startActivity(new Intent(this, email_phonebook.class));
    }

    @Override
    public void onProgress(String message) {
        // The dialog is created on the first progress report and reused for the later ones; a null
        // message leaves its current text.
        if (progressDialog == null)
            progressDialog = ProgressDialog.show(this, getString(R.string.loading_wait_var), getString(R.string.msg_obtaining));
        if (message != null) progressDialog.setMessage(message);
    }

    @Override
    public void onResult() {
        if (progressDialog != null) progressDialog.dismiss();
        // Cleared so that a later send creates a fresh dialog in onProgress.
        progressDialog = null;
        // Only "OK" counts as success and closes the screen; any other value, null included, shows
        // the failure dialog and keeps the recipients for another try.
        if ("OK".equals(SendEmailTask.result)) {
            Toast.makeText(this, R.string.send_mail_sent, Toast.LENGTH_LONG).show();
            finish();
        } else {
            new MessageDialog(this, BitmapFactory.decodeResource(getResources(), R.drawable.cross),
                    getString(R.string.msg_proces_problem), getString(R.string.send_mail_failed), "error").show();
        }
    }
}
