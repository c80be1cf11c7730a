/*
 * Holds a backend reply: a status code, a message and one quiz item. The item is a question with
 * an id, text and an audio resource, plus its list of answer options. The right option is the one
 * whose isRight equals 1.
 */
package com.welrotix.dtxzy.bean;

import java.util.List;

/**
 * The next question with its two answers.
 */
public class getQuestionBean {
    private int code;
    private String msg;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private QuestionBean question;
        /**
         * The list type does not limit the count to two, so code that expects exactly two options
         * should check the size.
         */
        private List<AnswerListBean> answerList;

        public QuestionBean getQuestion() {
            return question;
        }

        public List<AnswerListBean> getAnswerList() {
            return answerList;
        }

        public static class QuestionBean {
            private int id;
            private String questionDescribe;
            /**
             * A location for audio, kept apart from questionDescribe, which holds the question
             * text.
             */
            private String resourceUrl; // the spoken question

            public int getId() {
                return id;
            }

            public String getQuestionDescribe() {
                return questionDescribe;
            }

            public String getResourceUrl() {
                return resourceUrl;
            }
        }

        public static class AnswerListBean {
            private int id;
            private String answerDescribe;
            /**
             * Every other value, including the default 0, counts as a wrong answer.
             */
            private int isRight; // 1 for the right answer

            public int getId() {
                return id;
            }

            public String getAnswerDescribe() {
                return answerDescribe;
            }

            public int getIsRight() {
                return isRight;
            }
        }
    }
}
