/*
 * Shows a full-screen dialog for entering a name; callers store values through the setters before
 * the view exists, and onCreateView copies them into the data binding. The setters that check
 * ::binding.isInitialized also push later changes straight to the view. onConfirm and onCancel
 * hide the keyboard, pass the stored listener button code 1 or 0, and dismiss. Because binding is
 * lateinit, getInputText and both handlers require onCreateView to have run.
 */
package app.batch

import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.text.InputFilter
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import com.lanmero.R
import com.lanmero.util.Utils
import app.databinding.ConfirmDialogBinding

/**
 * Full-screen dialog with a text field, used to name folders and projects.
 */
class NameInputDialog : DialogFragment(){
    private var confirmListener: DialogInterface.OnClickListener? = null
    private var cancelListener: DialogInterface.OnClickListener? = null
    private var message: String? = null
    private var editable = false
    private var hint: String? = null
    private var defaultText: String? = null
    private var compactLayout = false
    private var alternateLayout = false
    /**
     * Caps typed characters through an InputFilter.LengthFilter set in onCreateView, so
     * setMaxLength has an effect only when called before the view is created.
     */
    private var maxLength = 25
    /**
     * Picks the footer caption: a value containing "Folder" gets the folder label and anything
     * else the project label. onConfirm also uses it to decide whether a blank name keeps the
     * dialog open.
     */
    private var kind:String?=null
    private lateinit var binding: ConfirmDialogBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style must be set here, before the dialog is built, to take effect; onStart also
        // stretches the window.
        setStyle(STYLE_NORMAL, R.style.full_screen_dialog)
    }

    /**
     * Opens the soft keyboard on the field and moves the caret past the last character, for
     * example to index 7 for "Project".
     */
    private fun placeCursorAtEnd(instance: NameInputDialog){
        Utils.showKeyboard(instance.binding.inputField)
        instance.binding.inputField.text?.let {
            instance.binding.inputField.setSelection(it.length)
        }
    }

    /**
     * Waits 200 ms so the field is attached before the keyboard is requested. Handler() binds to
     * the calling thread's Looper, so call this from the main thread.
     */
    fun placeCursorAtEndLater() {
        Handler().postDelayed({
            placeCursorAtEnd(this)
        }, 200)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = ConfirmDialogBinding.inflate(inflater, container, false)
        binding.setDialogData(this)

        // Falls back to the localized cancel string when no subtitle was set.
        if (cancelText.isNullOrEmpty())
            cancelText = this.getString(R.string.cancel)

        kind?.let {
            binding.setNeutralLabel(it)
            if(it.contains("Folder")){
                binding.setFooterText("Folder name")
            }else{
                binding.setFooterText("Project name")
            }
        }
        defaultText?.let { binding!!.setTitle(it) }
        hint?.let { binding!!.setNegativeLabel(it) }
        // Replaces any filters already on the field with a single length cap, 25 by default.
        binding.inputField.filters = arrayOf(InputFilter.LengthFilter(maxLength))
        binding.inputField.setSelection(binding.inputField.length());

        message?.let { binding!!.setPositiveLabel(it) }

        cancelText?.let { binding!!.setSubtitle(it) }

        okText?.let { binding!!.setInputHint(it) }
        binding!!.setCancellable(editable)

        // compactLayout takes precedence when both flags are true. The default branch shows title
        // and subtitle and hides both containers.
        if(compactLayout){
            binding.titleView.visibility=View.GONE
            binding.subtitleView.visibility=View.GONE
            binding.actionContainer.visibility=View.GONE
            binding.contentContainer.visibility=View.VISIBLE
        } else if(alternateLayout){
            binding.titleView.visibility=View.GONE
            binding.subtitleView.visibility=View.GONE
            binding.contentContainer.visibility=View.GONE
            binding.actionContainer.visibility=View.VISIBLE
        }else{
            binding.titleView.visibility=View.VISIBLE
            binding.subtitleView.visibility=View.VISIBLE
            binding.contentContainer.visibility=View.GONE
            binding.actionContainer.visibility=View.GONE
        }
        return binding!!.root
    }

    public override fun onStart() {
        super.onStart()
        val dialog = dialog
        if (dialog != null) {
            val width = ViewGroup.LayoutParams.MATCH_PARENT
            val height = ViewGroup.LayoutParams.MATCH_PARENT
            // Done in onStart because the window exists only once the dialog is created;
            // MATCH_PARENT on both axes makes it fill the screen.
            dialog.window?.setLayout(width, height)
        }
    }

    /**
     * Dismissal is requested first; the soft input is then hidden on the window if the dialog is
     * still non-null.
     */
    fun dismissDialog() {
        dismiss()
        val dialog = getDialog()
        if (dialog != null) {
            val window: android.view.Window? = dialog.getWindow()
            window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        }
    }


    fun onCancel() {
        binding.inputField.isFocusable = false
        Utils.hideKeyboard(context, binding.inputField)
        // Cancel is reported with button code 0, while onConfirm uses 1.
        cancelListener?.onClick(dialog, 0)
        dismiss()
        dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        binding.inputField.clearFocus()
    }

    fun onConfirm() {
        binding.inputField.isFocusable = false
        Utils.hideKeyboard(context, binding.inputField)
        confirmListener?.onClick(dialog, 1)
        kind?.let {
            binding.setNeutralLabel(it)
            // Unlike onCreateView, this check uses string resources, so the folder match and
            // footer label follow the current locale.
            if(it.contains(context?.resources!!.getString(R.string.string_folder))){
                binding.setFooterText(context?.resources!!.getString(R.string.string_folder_name))
            }else{
                binding.setFooterText(context?.resources!!.getString(R.string.string_project_name))
            }
            // folder and project names must not be blank, except for delete and exit prompts
            if(it.contains(context?.resources!!.getString(R.string.string_folder))||it.contains(context?.resources!!.getString(R.string.string_project))){
                // The empty branch lets delete and exit prompts close whatever the input. For
                // other folder or project prompts, a blank or whitespace-only name such as "   "
                // returns early and leaves the dialog open.
                if(it.contains(context?.resources!!.getString(R.string.delete))
                    ||it.contains(context?.resources!!.getString(R.string.string_exit))){

                }else if(binding.inputField.getText()==null
                    ||TextUtils.isEmpty(binding.inputField.getText()!!.trim())){
                    return
                }
            }

            binding.inputField.clearFocus()
            dismiss()
            dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        }
    }

    fun setEditable(editable: Boolean) {
        this.editable = editable
    }

    fun setHint(hint: String?) {
        this.hint = hint
    }

    fun setDefaultText(defaultText: String?) {
        this.defaultText = defaultText
        // Before onCreateView the value is only stored for later; after it, the binding is updated
        // at once.
        if (::binding.isInitialized) {
            binding.setTitle(defaultText)
        }
    }

    fun setMaxLength(maxLength: Int) {
        this.maxLength = maxLength
    }

    fun setMessage(message: String?) {
        this.message = message
        if (::binding.isInitialized) {
            binding.setPositiveLabel(message)
        }
    }

    fun setKind(kind: String?) {
        this.kind = kind
        if (::binding.isInitialized) {
            binding.setNeutralLabel(kind)
        }
    }

    private var cancelText: String? = null
    fun setSubtitle(cancelText: String?) {
        this.cancelText = cancelText
        if (::binding.isInitialized) {
            // Unlike the other setters, this writes the subtitle view's text directly instead of
            // going through a binding variable.
            binding.subtitleView.text = cancelText
        }
    }

    fun setConfirmListener(cl: DialogInterface.OnClickListener?) {
        confirmListener = cl
    }

    fun setCancelListener(cl: DialogInterface.OnClickListener?) {
        cancelListener = cl
    }

    private var okText: String? = null

    /**
     * Returns the raw text without trimming.
     */
    fun getInputText(): String {
        return binding.inputField.getText().toString()
    }
}
