/*
 * Edits a single profile field chosen by the integer key in the intent. The key picks the toolbar
 * title from profile_edit_titles at index key - 1 and shows either the gender radio group or the
 * text field with a fitting input type. On save it picks the repository call; the server's reply
 * is toasted and the screen closes. Empty input is refused before any request.
 */
package cn.ixdeno.guild.contact.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import cn.ixdeno.guild.BaseActivity;
import cn.ixdeno.guild.R;
import cn.ixdeno.guild.repository.GuildRepository;
import cn.ixdeno.guild.repository.MemberRepository;

import com.netease.nim.uikit.api.wrapper.NimToolBarOptions;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

/**
 * Edits one profile value and saves it: 1 nickname, 2 gender ("1" male, "2" female), 3 birth,
 * 4 phone, 5 email, 6 signature.
 */
public class UserProfileEditItemActivity extends BaseActivity {

    private static final String EXTRA_KEY = "key";
    private static final String EXTRA_VALUE = "value";

    /**
     * Keys run 1 to 6 in the same order as profile_edit_titles, since the title is read at index
     * key - 1; key 3 reads entry 2.
     */
    static final int KEY_NICKNAME = 1;
    static final int KEY_GENDER = 2;
    static final int KEY_BIRTH = 3;
    static final int KEY_PHONE = 4;
    static final int KEY_EMAIL = 5;
    static final int KEY_SIGNATURE = 6;

    private int key;
    private EditText valueEditText;
    private RadioGroup genderRadioGroup;

    public static void start(Context context, int key, String value) {
        Intent intent = new Intent(context, UserProfileEditItemActivity.class);
        intent.putExtra(EXTRA_KEY, key);
        intent.putExtra(EXTRA_VALUE, value);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile_edit_item);
        // A missing key falls back to nickname.
        key = getIntent().getIntExtra(EXTRA_KEY, KEY_NICKNAME);
        String value = getIntent().getStringExtra(EXTRA_VALUE);

        NimToolBarOptions options = new NimToolBarOptions();
        options.titleString = getResources().getStringArray(R.array.profile_edit_titles)[key - 1];
        setToolBar(R.id.toolbar, options);

        valueEditText = findView(R.id.valueEditText);
        genderRadioGroup = findView(R.id.genderRadioGroup);
        // Gender uses the radio group and hides the text field. A stored value other than "1" or
        // "2" leaves both buttons unchecked.
        if (key == KEY_GENDER) {
            valueEditText.setVisibility(View.GONE);
            if ("1".equals(value)) {
                genderRadioGroup.check(R.id.maleRadioButton);
            } else if ("2".equals(value)) {
                genderRadioGroup.check(R.id.femaleRadioButton);
            }
        } else {
            genderRadioGroup.setVisibility(View.GONE);
            // Phone and email get matching keyboards; other keys keep the layout's input type.
            if (key == KEY_PHONE) {
                valueEditText.setInputType(InputType.TYPE_CLASS_PHONE);
            } else if (key == KEY_EMAIL) {
                // The email variation takes effect only combined with TYPE_CLASS_TEXT, hence the
                // OR.
                valueEditText.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);
            }
            valueEditText.setText(value);
            // Places the cursor after the prefilled value.
            valueEditText.setSelection(valueEditText.length());
        }

        findViewById(R.id.saveButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void save() {
        String value;
        if (key == KEY_GENDER) {
            int checked = genderRadioGroup.getCheckedRadioButtonId();
            // Maps the checked button back to "1" or "2". No selection gives "", which the empty
            // check below stops.
            value = checked == R.id.maleRadioButton ? "1" : checked == R.id.femaleRadioButton ? "2" : "";
        } else {
            value = valueEditText.getText().toString().trim();
        }
        if (TextUtils.isEmpty(value)) {
            Toast.makeText(this, R.string.profile_edit_empty, Toast.LENGTH_SHORT).show();
            return;
        }

        Observable<String> request;
        // Phone goes through the generic changeUserInfo call with field name "phone", and email
        // goes through MemberRepository. Nickname, and any key not listed, fall to default and
        // call changeNickname.
        switch (key) {
            case KEY_GENDER:
                request = GuildRepository.INSTANCE.changeGender(value);
                break;
            case KEY_BIRTH:
                request = GuildRepository.INSTANCE.changeBirth(value);
                break;
            case KEY_PHONE:
                request = GuildRepository.INSTANCE.changeUserInfo("phone", value);
                break;
            case KEY_EMAIL:
                request = MemberRepository.INSTANCE.changeEmail(value);
                break;
            case KEY_SIGNATURE:
                request = GuildRepository.INSTANCE.changeIntro(value);
                break;
            default:
                request = GuildRepository.INSTANCE.changeNickname(value);
                break;
        }

        // request shows the loading dialog and sends failures to handleError, so only a success
        // reaches this callback.
        request(request, new Consumer<String>() {
            @Override
            public void accept(String message) throws Exception {
                Toast.makeText(UserProfileEditItemActivity.this, message, Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }
}
