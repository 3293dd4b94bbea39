/*
 * Asks for a required nickname and returns it to the caller. The title and the default name come
 * from the launching intent's extras. OK returns the text under "Extra_Group_name" with RESULT_OK,
 * but only when the field validates; cancel and back both return RESULT_CANCELED.
 */
package hu.belmevo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import hu.belmevo.bundle.Washington_lite.R;
import hu.belmevo.creditcard.view.SimpleFormItem;

public class NameSelectorDialogActivity extends AppCompatActivity {

  private SimpleFormItem nameField;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.group_creator);

    Intent intent = getIntent();
    ((TextView)findViewById(R.id.title)).setText(intent.getStringExtra("Extra_Title"));
    nameField = findViewById(R.id.form_item);
    nameField.setLabel(R.string.nickname);
    nameField.setRequired(true);
    nameField.setText(intent.getStringExtra("Extra_default_name"));

    findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        setResult(Activity.RESULT_CANCELED);
        finish();
      }
    });

    findViewById(R.id.ok_button).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // When validation fails nothing else happens and the activity stays open, so no result is
        // sent.
        if (nameField.validate()) {
          // The launching intent is reused as the result, so its original extras go back to the
          // caller together with the name.
          Intent intent = getIntent();
          intent.putExtra("Extra_Group_name", nameField.getText());
          setResult(Activity.RESULT_OK, intent);
          finish();
        }
      }
    });
  }

  @Override
  public void onBackPressed() {
    // The result is set before super.onBackPressed so it is already in place when back finishes
    // the activity.
    setResult(Activity.RESULT_CANCELED);
    super.onBackPressed();
  }
}
