/*
 * Server reply to a pre-commit: a result flag, a message and nextstepinfo describing the next
 * step. WorkflowInfoModel turns IsFree and SelectType into 0 or 1 and sends only the userid of
 * each User.
 */
package net.quarora.crm.data.model;

import java.io.Serializable;

/****
 * 工作流预提交对象
 */
public class WorkflowPreCommitParams implements Serializable {

    private static final long serialVersionUID = 8884147752368685735L;

    public String message;

    public Info nextstepinfo;

    public boolean result;


    /**
     * Info and User are inner classes, so each instance is tied to an enclosing instance.
     */
    public class Info implements Serializable {
        private static final long serialVersionUID = -6854683384355533794L;

        public boolean IsFree;

        public User[] Users;

        public boolean SelectType;

        public String StepName;

        public class User implements Serializable {
            private static final long serialVersionUID = -59617306863617815L;
            public String headphoto;
            public String username;
            public String userid;
        }

    }
}
