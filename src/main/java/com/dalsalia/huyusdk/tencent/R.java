package com.dalsalia.huyusdk.tencent;

public final class R {
}
