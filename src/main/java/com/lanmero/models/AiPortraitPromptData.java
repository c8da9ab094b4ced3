/*
 * Gson model for a reply whose body.prompts lists AI prompts, each pairing a numeric aiPromptId
 * with its prompt text.
 */
package com.lanmero.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class AiPortraitPromptData extends Base {

    @SerializedName("body")
    public Body body;

    public class Body implements Serializable {

        @SerializedName("prompts")
        public List<Prompts> prompts;

        public List<Prompts> getPrompts() {
            return prompts;
        }
    }

    /**
     * promptId and prompt are private and read through the getters below.
     */
    public class Prompts implements Serializable {

        @SerializedName("aiPromptId")
        private int promptId;
        @SerializedName("prompt")
        private String prompt;

        public int getPromptId() {
            return promptId;
        }

        public String getPrompt() {
            return prompt;
        }
    }
}
