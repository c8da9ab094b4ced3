package com.lanmero.models;

import serialization.SerializedKey;

import java.io.Serializable;
import java.util.List;

/**
 * Reply listing the preset portrait prompts.
 */
public class AiPortraitPromptData extends Base {

    @SerializedKey("body")
    public Body body;

    public class Body implements Serializable {

        @SerializedKey("prompts")
        public List<Prompts> prompts;

        public List<Prompts> getPrompts() {
            return prompts;
        }
    }

    public class Prompts implements Serializable {

        /**
         * The server id of the prompt, kept apart from its text.
         */
        @SerializedKey("aiPromptId")
        private int promptId;
        @SerializedKey("prompt")
        private String prompt;

        public int getPromptId() {
            return promptId;
        }

        public String getPrompt() {
            return prompt;
        }
    }
}
