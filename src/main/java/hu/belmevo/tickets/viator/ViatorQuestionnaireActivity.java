/*
 * Shows the product's booking questions as a form, fills it with earlier answers by position, and
 * on submit stores one answer per question in the ViatorContext before opening
 * TravelerDetailsActivity. When the product has no questions, onCreate stores an empty answer
 * list, forwards at once and finishes without a layout. The form is built in onPostCreate, and the
 * form controller's submit action, triggered by the confirm button, runs submitAnswers.
 */
package hu.belmevo.tickets.viator;

import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pocketguideapp.sdk.event.EventType;
import com.pocketguideapp.sdk.util.IteratorHelper;
import com.pocketguideapp.viatorsdk.ViatorClient;
import com.pocketguideapp.viatorsdk.model.BookingQuestion;
import com.pocketguideapp.viatorsdk.model.BookingQuestionAnswer;

import hu.belmevo.BaseBelmeVoActivity;
import hu.belmevo.bundle.Washington_lite.R;
import hu.belmevo.tickets.ViatorContext;
import hu.belmevo.tickets.viator.view.FormController;
import hu.belmevo.tickets.viator.view.ViatorQuestionItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.inject.Inject;

import org.springframework.util.CollectionUtils;

public class ViatorQuestionnaireActivity extends BaseBelmeVoActivity {

    @Inject
    ViatorClient viator;

    @Inject
    ViatorContext viatorContext;

    @Inject
    FormController formController;

    /**
     * Kept in the same order as the questions; submitAnswers builds the answer list in this order.
     */
    private List<ViatorQuestionItem> questionItems = new LinkedList<>();

    private LinearLayout questionContainer;

    private TextView confirmButton;

    public ViatorQuestionnaireActivity() {
        super(EventType.NONE, false, ToolbarMode.TOOLBAR);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        List<BookingQuestion> questions = loadQuestions();
        if (questions.isEmpty()) {
            // With no questions, questionItems is still empty here, so an empty answer list is
            // stored.
            submitAnswers();
            finish();
            return;
        }
        setContentView(R.layout.activity_viator_questionaire);
        configureToolbar(true, true);
        actionBar.setTitle(R.string.viator_questions_title);
        questionContainer = findViewById(R.id.questionContainer);
        confirmButton = findViewById(R.id.confirm_button);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                formController.submit();
            }
        });
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        buildQuestionItems();
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onPostCreate(savedInstanceState, persistentState);
        // buildQuestionItems clears the list and the container first, so running it more than once
        // still leaves one item per question.
        buildQuestionItems();
    }

    private List<BookingQuestion> loadQuestions() {
        List<BookingQuestion> questions = viatorContext.getProduct().getBookingQuestions();
        // A null question list is treated as empty, so callers can always iterate it.
        if (questions == null) {
            questions = Collections.emptyList();
        }
        return questions;
    }

    /**
     * Replaces the context's answers with one answer per item, in item order.
     */
    private void submitAnswers() {
        List<BookingQuestionAnswer> answers = new ArrayList<>(questionItems.size());
        for (ViatorQuestionItem item : questionItems) {
            answers.add(item.getAnswer());
        }
        viatorContext.setAnswers(answers);
        startActivity(new Intent(getBaseContext(), TravelerDetailsActivity.class));
    }

    private void buildQuestionItems() {
        questionItems.clear();
        questionContainer.removeAllViews();
        // keyline_1 in pixels, used as top padding between questions.
        int padding = (int) getResources().getDimension(R.dimen.keyline_1);
        List<BookingQuestionAnswer> answers = viatorContext.getAnswers();
        Iterator<BookingQuestionAnswer> answerIterator;
        // Answers are matched to questions by position only: with three questions and two stored
        // answers, the third item stays blank, and extra answers are ignored.
        if (CollectionUtils.isEmpty(answers)) {
            answerIterator = IteratorHelper.emptyIterator();
        } else {
            answerIterator = answers.iterator();
        }
        for (BookingQuestion question : loadQuestions()) {
            ViatorQuestionItem view = new ViatorQuestionItem(this);
            view.setPadding(0, padding, 0, 0);
            view.setQuestion(question);
            questionItems.add(view);
            questionContainer.addView(view);
            formController.register(view);
            if (answerIterator.hasNext()) {
                view.setText(answerIterator.next().getAnswer());
            }
        }

        formController.setSubmitAction(new Runnable() {
            @Override
            public void run() {
                submitAnswers();
            }
        });
    }
}
