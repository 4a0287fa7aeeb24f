package net.quarora.crm.data.model;

import java.io.Serializable;

/****
 * 工作流预发起对象：the answer of a pre-add (whether the case may start, and its first step with
 * its approvers); the pre-commit twin is WorkflowPreCommitParams, whose JSON keys it shares.
 */
public class WorkflowPreAddParams implements Serializable {

    private static final long serialVersionUID = 1L;

    private String message;

    private NextStepInfo nextstepinfo;

    /**
     * Defaults to false, so a reply without it reads as not allowed to start.
     */
    private boolean result;

    public boolean isResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Null when the reply carries no step info.
     */
    public NextStepInfo getInfo() {
        return nextstepinfo;
    }

    public static class NextStepInfo implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * True when the starter chooses the approver freely; else the approvers are Users.
         */
        private boolean IsFree;

        private User[] Users;

        private boolean SelectType;

        private String StepName;

        public boolean isFree() {
            return IsFree;
        }

        /**
         * Never null: no users give an empty array.
         */
        public User[] getUsers() {
            return Users == null ? new User[0] : Users;
        }

        public String getStepName() {
            return StepName;
        }

        /**
         * Only userid can be read; headphoto and username have no getters here.
         */
        public static class User implements Serializable {
            private static final long serialVersionUID = 1L;
            private String headphoto;
            private String username;
            private String userid;

            public String getUserid() {
                return userid;
            }
        }
    }
}
