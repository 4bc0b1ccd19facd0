/*
 * Stand-in for the order status attachment of the Qiyu customer-service SDK: a label, a
 * description and the actions offered, each action with three values, the last its button text.
 */
package com.qiyukf.unicorn.e.a.a.a;

import java.util.List;

public class l {
    private final String label;
    private final String desc;
    private final List<a> actions;

    public l(String label, String desc, List<a> actions) {
        this.label = label;
        this.desc = desc;
        this.actions = actions;
    }

    public String c() {
        return label;
    }

    public String d() {
        return desc;
    }

    public List<a> e() {
        return actions;
    }

    public static class a {
        private final String a;
        private final String b;
        private final String c;

        public a(String a, String b, String c) {
            this.a = a;
            this.b = b;
            this.c = c;
        }

        public String a() {
            return a;
        }

        public String b() {
            return b;
        }

        public String c() {
            return c;
        }
    }
}
