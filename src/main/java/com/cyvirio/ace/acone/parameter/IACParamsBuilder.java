package com.cyvirio.ace.acone.parameter;

import android.content.Context;

/**
 * 행위 별 파라미터 선언이 짧아지도록 도와주는 Interface
 */
public interface IACParamsBuilder {
    /**
     * Shared by every parameter interface, since all of them extend this one.
     */
    public Context getContext();
}
