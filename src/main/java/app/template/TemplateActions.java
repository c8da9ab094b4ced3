/*
 * Forwards template and project actions to the shared TemplateEditor, casting each BaseModel to
 * Template on the way.
 */
package app.template;

import android.net.Uri;

import com.lanmero.activities.LanmeroBaseActivity;
import com.lanmero.template.models.BaseModel;
import com.lanmero.template.models.Template;

import app.math.TemplateEditor;
import app.callback.BooleanCallback;

public class TemplateActions {


    public void openUri(Uri data, boolean hasOpenGlTexture) {
        Uri imageUri = data;
        if(imageUri.toString().contains("http") && !imageUri.toString().startsWith("file:")){
            TemplateEditor.getInstance().openProject(imageUri.toString(),hasOpenGlTexture);
        }else {
            TemplateEditor.getInstance().openProject(imageUri.getPath(),hasOpenGlTexture);
        }

    }

    public void openTemplate(final LanmeroBaseActivity activity, BaseModel template) {
        activity.showProcessingDialog(false);
        // The dialog is hidden whatever boolean the editor reports.
        TemplateEditor.getInstance().applyTemplate((Template)template, new BooleanCallback() {
            @Override
            public void onBoolean(boolean value) {
                activity.hideProgress();
            }
        });
    }

    public void onStatus(String status) {

    }



    public void onReset(){

    }


    public void addTemplate(BaseModel template) {
        TemplateEditor.getInstance().openTemplate((Template) template);
    }

    public void deleteTemplate(BaseModel template) {

        // deleteTemplate and hideTemplate make the same replaceTemplate call.
        TemplateEditor.getInstance().replaceTemplate((Template) template);
    }

    public void hideTemplate(BaseModel template) {
        TemplateEditor.getInstance().replaceTemplate((Template) template);
    }

}
