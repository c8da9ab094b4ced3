/*
 * A full-screen dialog where the user types or picks a text prompt. onCreateView builds the view
 * once and caches it in rootView. It loads hint strings for promptType and starts a
 * typewriter-style hint animation on a main-looper Handler. It also fetches suggestion prompts
 * through AiPortraitRepository, which later fill a horizontal list backed by PromptAdapter.
 * Tapping a suggestion copies its text into the input and highlights it, while updateInputState
 * restyles the input and enables or disables the generate button. The prompt type, initial text
 * and list visibility take effect only if they are set before the view is first built.
 */
package com.lanmero.dialog;

import network.AiPortraitRepository;

import databinding.DialogAiPromptBinding;
import databinding.ItemPromptBinding;

import callbacks.OnPromptSubmitListener;
import callbacks.OnPromptConfirmListener;
import callbacks.PromptAdapterDelegate;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.lanmero.models.AiPortraitPromptData;

import java.util.ArrayList;
import java.util.List;

import adapters.PromptAdapter;
import analytics.AnalyticsTracker;
import utils.AppUtils;

/**
 * Acts as the click handler for its own buttons: it is passed to the binding and set on both the
 * generate and close buttons.
 */
public class AiPromptDialogFragment extends DialogFragment implements View.OnClickListener {
    /**
     * Defaults to selfie. Its id is sent with the suggestion request, and it chooses which hint
     * strings loadHintOptions adds.
     */
    private PROMPT_TYPE promptType = PROMPT_TYPE.selfie;
    private String requestLocale;
    private PromptAdapter adapter;
    private DialogAiPromptBinding binding;
    /**
     * When false, the suggestion list is hidden and the button gets the alternate label. onClick
     * also checks it to decide whether the confirm listener fires.
     */
    public boolean showRecycler = true;
    /**
     * Chooses between the two default hint arrays. In onClick, true makes the confirm listener
     * fire even when the list is shown.
     */
    public boolean useAltPrompts = true;
    /**
     * When true, startHintRotation does nothing, and default prompt types get a single fixed hint
     * instead of an array.
     */
    public boolean hintsDisabled = false;
    private OnPromptSubmitListener submitListener;
    private OnPromptConfirmListener confirmListener;

    private View rootView;
    private Handler handler;
    /**
     * Filled by loadHintOptions, which only appends; onCreateView calls it once per cached view,
     * so the list is not duplicated.
     */
    private ArrayList<String> hintOptions = new ArrayList<>();
    /**
     * Number of characters of currentHint already shown; the hint runnable resets it to 0 when it
     * moves to the next hint.
     */
    private int hintIndex = 0;
    private String currentHint;
    private Runnable hintRotator;
    /**
     * May be set to null through setInitialText; onCreateView guards the length computation, and
     * updateInputState returns early on null.
     */
    private String initialText = "";
    /**
     * Null until a fetch succeeds; getPromptCount then reports 0 rows.
     */
    private List<AiPortraitPromptData.Prompts> prompts;
    private String promptCategory;
    /**
     * The last tapped suggestion; bind compares promptId against it to mark the matching row as
     * selected.
     */
    private AiPortraitPromptData.Prompts selectedPrompt;

    /**
     * A public, overridable hook whose result becomes the analytics category on suggestion taps;
     * here it returns its argument unchanged.
     */
    public String resolveCategory(String promptCategory){return promptCategory;}

    /**
     * The first hint frame runs 100 ms after this call; the runnable then reschedules itself.
     */
    private void startHintRotation(){
        if(hintsDisabled) return;
        handler.postDelayed(hintRotator, 100);
    }

    public void setConfirmListener(OnPromptConfirmListener listener){
        confirmListener = listener;
    }
    public void setUseAltPrompts(boolean useAltPrompts){
        this.useAltPrompts = useAltPrompts;
    }
    /**
     * Only a non-null AiPortraitPromptData result whose body is non-null stores prompts and
     * refreshes the list. Any other result, and every error, is ignored, so the list stays as it
     * was (empty on first load).
     */
    private void fetchPrompts(){
        AiPortraitRepository.fetchPrompts(0, promptType.id, requestLocale, new com.android.volley.Response.Listener<Object>() {
            @Override
            public void onResponse(Object result) {
                if (result != null && result instanceof AiPortraitPromptData) {
                    AiPortraitPromptData.Body cmd = ((AiPortraitPromptData) result).body;

                    if (cmd != null) {
                        prompts = cmd.getPrompts();
                        setupPromptList();
                    }
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        }, false);
    }

    private int getPromptCount(){
        return prompts!=null ? prompts.size() : 0;
    }

    /**
     * Each call installs a new horizontal layout manager. The adapter is created only once; later
     * calls just pass it the new count. The delegate reads from the prompts field, so replacing
     * that list plus updateItemCount is enough to show new data.
     */
    private void setupPromptList(){
        binding.promptList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL,false));

        if(adapter == null){
            adapter = new PromptAdapter();
            adapter.initialize(getPromptCount(), new PromptAdapterDelegate() {
                @Override
                public void onBindViewHolder(int position, RecyclerView.ViewHolder vh_) {
                    ((PromptViewHolder)vh_).bind(prompts.get(position));
                }

                @Override
                public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                    // Inflated without a parent view.
                    PromptViewHolder vh = new PromptViewHolder(ItemPromptBinding.inflate(LayoutInflater.from(getContext()))); // create new ViewHolder
                    vh.itemView.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View view) {
                            AiPortraitPromptData.Prompts prompt = (AiPortraitPromptData.Prompts)view.getTag(); // tag set in bind()

                            // Records the tap, using the resolved category and the prompt id
                            // turned into a string.
                            AnalyticsTracker.getInstance().trackEvent(resolveCategory(promptCategory), ""+prompt.getPromptId(), null, null);

                            selectedPrompt = prompt;
                            binding.promptInput.setText(selectedPrompt.getPrompt());
                            // Places the cursor after the inserted text.
                            binding.promptInput.setSelection(selectedPrompt.getPrompt().length());
                            // A full refresh, so every visible row re-runs bind and re-evaluates
                            // its selected state against the new selectedPrompt.
                            adapter.notifyDataSetChanged();
                        }
                    });
                    return vh;

                }

                @Override
                public int getItemViewType(int position) {return 0;}
            });
            binding.promptList.setAdapter(adapter);
        }else {
            adapter.updateItemCount(getPromptCount());
        }
    }

    public class PromptViewHolder extends RecyclerView.ViewHolder{
        private ItemPromptBinding binding;
        public PromptViewHolder(ItemPromptBinding binding){
            super(binding.getRoot());
            this.binding=binding;
            // Adds right padding from a dimension resource to space the items in the horizontal
            // row.
            binding.getRoot().setPadding(0,0,getContext().getResources().getDimensionPixelSize(2131165603),0);
        }
        public void bind(AiPortraitPromptData.Prompts prompt){

            binding.promptText.setText(prompt.getPrompt());

            // Selected state is only written once some prompt has been chosen; until then each row
            // keeps its default state.
            if(selectedPrompt != null){
                binding.promptText.setSelected(selectedPrompt.getPromptId() == prompt.getPromptId());
            }

            // The click listener reads this tag to know which prompt was tapped. Recycled holders
            // are re-tagged on every bind.
            binding.getRoot().setTag(prompt);
        }

    }

    /**
     * Appends hints for promptType and never clears the list. For aireplace, it adds a single
     * string and also sets it as the static input hint. The two outfit types share one array, and
     * the two background types share another. Every other type falls to the default branch, which
     * depends on hintsDisabled and then useAltPrompts.
     */
    private void loadHintOptions(){
        switch (promptType) {
            case aireplace:
                this.hintOptions.add(getString(2131952387));
                binding.promptInput.setHint(2131952387);
                break;
            case outfit_headshot:
            case outfit_model_photoshoot:
                for (String hint : getResources().getStringArray(2130903053))
                    this.hintOptions.add(hint);
                break;
            case hair_headshot:
                for (String hint : getResources().getStringArray(2130903052))
                    this.hintOptions.add(hint);
                break;
            case background_model_photoshoot:
            case background_headshot:
                for (String hint : getResources().getStringArray(2130903050))
                    this.hintOptions.add(hint);
                break;
            case face_model_photoshoot:
                for (String hint : getResources().getStringArray(2130903051))
                    this.hintOptions.add(hint);
                break;
            default:
                if (hintsDisabled) {
                    this.hintOptions.add(getString(2131952387));
                    binding.promptInput.setHint(2131952387);
                } else {
                    if (useAltPrompts)
                        for (String hint : getResources().getStringArray(2130903049))
                            this.hintOptions.add(hint);
                    else
                        for (String hint : getResources().getStringArray(2130903048))
                            this.hintOptions.add(hint);
                }
                break;
        }
    }

    /**
     * Empty text restarts the hint animation. Text of 450 or more characters gets the warning
     * background and counter colour. Any other non-empty text stops the animation and restores the
     * normal style. The button is enabled only when the trimmed length exceeds 2: "ab  " trims to
     * 2 and stays disabled, while "abc" enables it.
     */
    public void updateInputState(CharSequence text){
        if(text == null) return;

        if(text.length() == 0){
            startHintRotation();
        }else if(text.toString().length() >= 450){
            binding.promptInput.setBackgroundResource(2131230879);
            binding.counterText.setTextColor(getContext().getColor(2131100588));
        }else{
            handler.removeCallbacks(hintRotator);
            binding.promptInput.setBackgroundResource(2131230880);
            binding.counterText.setTextColor(getContext().getColor(2131099792));
        }

        //update the generate button state
        boolean canGenerate = text.toString().trim().length()>2;

        binding.generateButton.setBackgroundResource(canGenerate?2131232199:2131232216);
        binding.generateButton.setTextColor(getContext().getColor(canGenerate?2131099800:2131099803));
        binding.generateButton.setClickable(canGenerate);
        binding.generateButton.setEnabled(canGenerate);

        // The counter shows the untrimmed length, including spaces, and overwrites the trimmed
        // value set earlier in onCreateView.
        binding.setTextLength(text.length());
    }

    /**
     * One view id submits and the other only closes. On submit, the submit listener always
     * receives the trimmed input. The confirm listener receives it only when the list is hidden or
     * useAltPrompts is true. Both paths hide the keyboard and dismiss.
     */
    @Override
    public void onClick(View view) {
        if(view.getId() == 2131362574){
            if(submitListener!=null) submitListener.onSubmit(binding.promptInput.getText().toString().trim());
            if(!showRecycler || useAltPrompts) {
                if(confirmListener!=null) confirmListener.onConfirm(binding.promptInput.getText().toString().trim());
            }
            AppUtils.hideKeyboard(getContext(), view);
            dismiss();
        }else if(view.getId() == 2131362631){
            AppUtils.hideKeyboard(getContext(), view);
            dismiss();
        }
    }

    /**
     * fetchPrompts sends id as the request's type value; the ids are not contiguous.
     */
    public enum PROMPT_TYPE{
        aireplace(0),
        selfie(1),
        photoshoot(2),
        filter(3),
        background_headshot(6),
        hair_headshot(7),
        outfit_headshot(8),
        background_model_photoshoot(9),
        face_model_photoshoot(10),
        outfit_model_photoshoot(11);
        int id;
        PROMPT_TYPE(int id){
            this.id=id;
        }
    }

    public void setPromptType(PROMPT_TYPE promptType){
        this.promptType = promptType;
    }

    public void setInitialText(String s){
        initialText=s;
    }

    public void setSubmitListener(OnPromptSubmitListener submitListener) {
        this.submitListener = submitListener;
    }

    public void setShowRecycler(boolean showRecycler) {
        this.showRecycler = showRecycler;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Bound to the main looper, so every hint frame updates views on the UI thread.
        handler = new Handler(Looper.getMainLooper());

        // Set in onCreate, before the dialog is created, so the theme applies to it.
        setStyle(DialogFragment.STYLE_NORMAL, 2132018391);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The view is built once. On later calls the cached rootView is detached from its old
        // parent before being returned, because Android rejects adding a view that already has a
        // parent.
        if(rootView==null){
            binding = DialogAiPromptBinding.inflate(inflater);
            binding.setClickHandler(this);

            binding.promptList.setVisibility(showRecycler?View.VISIBLE:View.GONE);
            binding.generateButton.setText(showRecycler? getContext().getResources().getString(2131952891) : getContext().getResources().getString(2131951876));

            // loading initial text and counter
            binding.setTextLength(initialText!=null?initialText.trim().length():0);
            binding.promptInput.setText(initialText);

            loadHintOptions();
            // The animation starts from the first hint option.
            currentHint = hintOptions.get(0);
            binding.promptInput.setText(initialText);

            // Starts in the disabled look; updateInputState then restyles it from the initial
            // text.
            binding.generateButton.setBackgroundResource(2131232216);
            binding.generateButton.setTextColor(getContext().getColor(2131099803));
            binding.generateButton.setOnClickListener(this);
            binding.closeButton.setOnClickListener(this);

            updateInputState(initialText);

            // types each hint out one character at a time, then moves on to the next hint
            hintRotator = new Runnable() {
                @Override
                public void run() {
                    if (currentHint.length() <= hintIndex) {
                        hintIndex = 0;
                        currentHint = hintOptions.get((hintOptions.indexOf(currentHint) + 1) % hintOptions.size());
                        handler.postDelayed(hintRotator, 500);
                    } else {
                        hintIndex++;
                        binding.promptInput.setHint(currentHint.substring(0, hintIndex));
                        handler.postDelayed(hintRotator, 50);
                    }
                }
            };

            rootView = binding.getRoot();

            // Asynchronous; the suggestion list fills in only when the response arrives.
            fetchPrompts();

            startHintRotation();

            binding.promptInput.requestFocus();
            AppUtils.showKeyboard(getContext());

            binding.promptInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView view, int id, KeyEvent event) {
                    // A null event (an IME action) or an Enter key-down dismisses without calling
                    // either listener. Returning true consumes every editor action.
                    if (event == null || (event.getAction() == KeyEvent.ACTION_DOWN
                            && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)){
                            AppUtils.hideKeyboard(getContext(), view);
                            dismiss();
                        }
                    return true;
                }
            });
            binding.promptInput.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(android.view.View v, int keyCode, android.view.KeyEvent event) {
                    // Enter key-down also dismisses without submitting. Returning false lets other
                    // key handling continue.
                    if(event.getAction() == event.ACTION_DOWN){
                        switch(keyCode) {
                            case KeyEvent.KEYCODE_ENTER:
                                AppUtils.hideKeyboard(getContext(), v);
                                dismiss();
                                break;
                        }
                    }
                    return false;
                }
            });

        }else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Uses the cached root view as the window token source, since the view outlives a single
        // onCreateView call.
        AppUtils.hideKeyboard(getContext(), rootView);
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // Removes pending hint frames so the runnable stops rescheduling itself and touching the
        // binding after dismissal.
        handler.removeCallbacks(hintRotator);
        super.onDismiss(dialogInterface);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // Tapping outside cancels. The window is made full-screen and resizes when the soft
        // keyboard shows.
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawableResource(2131099745);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }
}
