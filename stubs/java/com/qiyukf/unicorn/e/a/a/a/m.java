/*
 * Stand-in for the refund attachment of the Qiyu customer-service SDK: a label, the refund state
 * (a code and its text) and the rows shown below it.
 */
package com.qiyukf.unicorn.e.a.a.a;

import java.util.List;

public class m {
    private final String label;
    private final a state;
    private final List<String> rows;

    public m(String label, a state, List<String> rows) {
        this.label = label;
        this.state = state;
        this.rows = rows;
    }

    public String c() {
        return label;
    }

    public a d() {
        return state;
    }

    public List<String> e() {
        return rows;
    }

    public static class a {
        private final String a;
        private final String b;

        public a(String a, String b) {
            this.a = a;
            this.b = b;
        }

        public String a() {
            return a;
        }

        public String b() {
            return b;
        }
    }
}
