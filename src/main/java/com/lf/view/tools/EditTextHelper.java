/*
 * Wires an edit text to an optional clear button and an optional contact-pick button inside one
 * layout. The clear button is shown only while the field holds text, and on a focus change it
 * shows only if the field is also focused. The contact button starts a contact picker from the
 * host Activity or Fragment with REQUEST_CODE. The host must pass its results to onActivityResult,
 * which copies the chosen contact's first phone number into the field. showInput focuses the field
 * and opens the soft keyboard after a short delay.
 */
package com.lf.view.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.lf.app.App;

public class EditTextHelper {
    /**
     * The host must be an Activity or an androidx Fragment; the view ids come from App.id with
     * default names.
     */
    public static void init(Object activity, View layout) {
        Context context;
        if (activity instanceof Activity)
            context = (Context) activity;
        else
            context = ((Fragment) activity).getContext();
        init(activity, layout, App.id("edit_edit"), App.id("edit_button_clear"), App.id("edit_button_contact"));
    }

    /**
     * Used both when the picker starts and when the result is checked, so the host's other request
     * codes must not be 493.
     */
    final public static int REQUEST_CODE = 493;

    /**
     * Passing -1 for buttonClearId or buttonContactId turns that button off, and an id that is not
     * in the layout is skipped too; editTextId must be found in layout.
     */
    public static void init(final Object activity, final View layout, final int editTextId, final int buttonClearId, final int buttonContactId) {
        final EditText editText = (EditText) layout.findViewById(editTextId);


        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // One listener serves both buttons, told apart by view id.
                if (view.getId() == buttonContactId) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_PICK);
                    intent.setData(ContactsContract.Contacts.CONTENT_URI);
                    // Starting from the Fragment sends the result to that fragment's
                    // onActivityResult, not the activity's.
                    if (activity instanceof Activity)
                        ((Activity) activity).startActivityForResult(intent, REQUEST_CODE);
                    else
                        ((Fragment) activity).startActivityForResult(intent, REQUEST_CODE);
                } else if (view.getId() == buttonClearId) {

                    EditText editText = (EditText) layout.findViewById(editTextId);

                    editText.setText("");
                }
            }
        };
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //清除按钮
                if (-1 != buttonClearId) {
                    View buttonClear = layout.findViewById(buttonClearId);
                    if (null == buttonClear) return;
                    // INVISIBLE keeps the button's space in the layout; deleting the last
                    // character hides it.
                    if (s.length() == 0) buttonClear.setVisibility(View.INVISIBLE);
                    else buttonClear.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };

        View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {

                if (-1 != buttonClearId) {
                    View buttonClear = layout.findViewById(buttonClearId);
                    if (null == buttonClear) return;
                    // The first else belongs to the inner length check, so a focused empty field
                    // and an unfocused field both hide the button.
                    if (b)
                        if (editText.getText().length() > 0)
                            buttonClear.setVisibility(View.VISIBLE);
                        else
                        buttonClear.setVisibility(View.INVISIBLE);
                    else
                        buttonClear.setVisibility(View.INVISIBLE);
                }
            }
        };

        editText.addTextChangedListener(watcher);

        // This replaces any focus listener already set on the edit text.
        editText.setOnFocusChangeListener(focusChangeListener);


        if (-1 != buttonContactId) {
            View buttonContact = layout.findViewById(buttonContactId);
            if (null != buttonContact) buttonContact.setOnClickListener(listener);
        }

        if (-1 != buttonClearId) {
            View buttonClear = layout.findViewById(buttonClearId);
            if (null != buttonClear) buttonClear.setOnClickListener(listener);


            if (null == buttonClear) return;
            // Sets the starting visibility from the current text alone, because the watcher only
            // runs on later changes.
            if (editText.getText().length() == 0) buttonClear.setVisibility(View.INVISIBLE);
            else buttonClear.setVisibility(View.VISIBLE);
        }
    }

    public static void onActivityResult(Context context, View layout, int requestCode, int resultCode, Intent data) {
        onActivityResult(context, layout, requestCode, resultCode, data, App.id("edit_edit"));
    }

    public static void onActivityResult(Context context, View layout, int requestCode, int resultCode, Intent data, int editTextId) {
        // Other request codes and cancelled picks are ignored, so the host can forward every
        // result here.
        if (requestCode == REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    //联系人的Uri,类似 content://com.android.contacts/contacts/1
                    Uri contactUri = data.getData();
                    //查询联系人相关信息，相当于一个表格
                    Cursor cursor = context.getContentResolver().query(contactUri, null, null, null, null);
                    Cursor phonesCursor = null;
                    try {
                    // Only the first contact row and its first phone row are used.
                    if (cursor.moveToFirst()) {
                        //读取联系人唯一Id
                        String contactsID = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                        // 构建一个查询返回对象
                        phonesCursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?", new String[]{contactsID}, null);
                        if (null != phonesCursor && phonesCursor.moveToFirst()) {
                            //联系人手机号
                            String contactsPhone = phonesCursor.getString(phonesCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            //去除联系人手机号中的"-"
                            contactsPhone = contactsPhone.replaceAll("-", "");
                            contactsPhone = contactsPhone.replaceAll(" ", "");
                            // Example: "+86 123-4567" becomes "+861234567" and then "1234567".
                            contactsPhone = contactsPhone.replace("+86", "");
                            // 显示联系人手机号码
                            EditText editText = (EditText) layout.findViewById(editTextId);
                            editText.setText(contactsPhone);
                        }
                    }
                    } finally {
                        // Both cursors are closed even if reading a column throws.
                        if (null != phonesCursor) phonesCursor.close();
                        if (null != cursor) cursor.close();
                    }
                } catch (Exception e) {
                    // Any failure, such as null data or a missing cursor, is shown as a long toast
                    // with the exception text.
                    Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    public static void showInput(final Activity activity, View layout) {
        showInput(activity, layout, App.id("edit_edit"));
    }

    public static void showInput(final Activity activity, View layout, int editTextId) {
        final EditText editText = (EditText) layout.findViewById(editTextId);
        editText.requestFocus();

        // The no-argument Handler uses the calling thread's Looper, so this must run on a thread
        // that has one, usually the main thread; the 200 ms delay runs after requestFocus.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
            }
        }, 200);
    }
}
