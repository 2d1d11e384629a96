package com.cyvirio.ace.acone.parameter;

import com.cyvirio.ace.common.config.ACEPublicStaticConfig;

/**
 * 중복되는 type 값 대응을 위해 정의된 Interface
 */
public interface IACParamsTypeBuilder {
    /** 목적 이벤트의 타입을 반환합니다. */
    public ACEPublicStaticConfig.ACEParamsType getType();
}
