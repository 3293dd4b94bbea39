/*
 * A form row for one booking question, made of a title, an explanatory message, a single-line
 * input and a marker shown only for required questions. setQuestion fills the row from a question
 * and must precede getAnswer, which reads the question's id. Validation is delegated to the
 * embedded SimpleFormItem, whose required flag setQuestion sets from the question. getAnswer pairs
 * the current input with that id.
 */
package hu.belmevo.tickets.viator.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pocketguideapp.viatorsdk.model.BookingQuestion;
import com.pocketguideapp.viatorsdk.model.BookingQuestionAnswer;

import hu.belmevo.bundle.Washington_lite.R;
import hu.belmevo.creditcard.view.SimpleFormItem;
import hu.belmevo.creditcard.view.Validatable;

public class ViatorQuestionItem extends LinearLayout implements Validatable {

    private TextView titleView;

    private TextView subTitleView;

    private SimpleFormItem editText;

    private View requiredView;

    private BookingQuestion question;

    public ViatorQuestionItem(Context context) {
        super(context);
        initViews();
    }

    public ViatorQuestionItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ViatorQuestionItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ViatorQuestionItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.viator_question_item, this);
        titleView = findViewById(R.id.question_title);
        editText = findViewById(R.id.question_edit_text);
        subTitleView = findViewById(R.id.question_sub_title);
        requiredView = findViewById(R.id.question_required);
        // Hides the input's own label; the question title is shown in titleView instead.
        editText.setLabelVisible(false);
        editText.setSingleLine(true);
        // ViewCompat applies the edit-text color state list as the background tint, including on
        // API levels where View has no tint setter.
        ViewCompat.setBackgroundTintList(editText, getResources().getColorStateList(R.color.edit_text_color_state_list));
    }

    @Override
    public boolean validate() {
        return editText.validate();
    }

    public void setQuestion(BookingQuestion question) {
        this.question = question;
        requiredView.setVisibility(question.isRequired() ? VISIBLE : GONE);
        titleView.setText(question.getTitle());
        // The question's subtitle becomes the input hint, while its message goes into the separate
        // subtitle view.
        editText.setHint(question.getSubTitle());
        editText.setRequired(question.isRequired());
        subTitleView.setText(question.getMessage());
    }

    /**
     * Throws NullPointerException if setQuestion was never called, because the id comes from
     * question. A null text yields an empty answer string rather than null.
     */
    public BookingQuestionAnswer getAnswer() {
        String text = editText.getText();
        BookingQuestionAnswer answer = new BookingQuestionAnswer();
        answer.setQuestionId(question.getQuestionId());
        answer.setAnswer(text != null ? text.toString() : "");
        return answer;
    }

    public void setText(CharSequence charSequence) {
        editText.setText(charSequence);
    }

    @Override
    public void setOnEditorActionListener(TextView.OnEditorActionListener editorActionListener) {
        editText.setOnEditorActionListener(editorActionListener);
    }

}
