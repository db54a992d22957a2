/*
 * Holds one note as two immutable bilingual values, a title and the URL of a PDF, each given as a
 * Text pair.
 */
package com.ZendaNo.eNotebook.models;

/**
 * One note of assets/content.json: its title and the URL of its PDF, each in English and Assamese.
 */
public class Content {
    /**
     * Neither field is null-checked; MainActivity always passes both.
     */
    private final Text title;
    private final Text url;

    public Content(Text title, Text url) {
        this.title = title;
        this.url = url;
    }

    public Text getTitle() {
        return title;
    }

    public Text getUrl() {
        return url;
    }

    /**
     * A value given in both languages.
     */
    public static class Text {
        /**
         * Both strings are fixed at construction, and the getters return them as given.
         */
        private final String english;
        private final String assamese;

        public Text(String english, String assamese) {
            this.english = english;
            this.assamese = assamese;
        }

        public String getEnglish() {
            return english;
        }

        public String getAssamese() {
            return assamese;
        }
    }
}
