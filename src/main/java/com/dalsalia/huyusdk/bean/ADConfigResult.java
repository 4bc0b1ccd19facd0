/*
 * Response holder for an ad config request: a status code, a validity time and the list of ADGroup
 * entries, all as public fields.
 */
package com.dalsalia.huyusdk.bean;

import java.util.List;

public class ADConfigResult {
    //请求的响应状态
    public int result, expired;//expired:有效时间
    public List<ADGroup> data;

    @Override
    public String toString() {
        return "ADConfigResult{" +
                "result=" + result +
                ", expired=" + expired +
                ", data=" + data +
                '}';
    }
}
