package com.cyvirio.ace.acone.parameter;

import com.cyvirio.ace.common.config.ACEPublicStaticConfig;

/**
 * 로그인 파라미터 자료형 추가 생성을 지원하는 Interface
 */
public interface IACParamsLoginEvent extends IACParamsJoinLeaveEvent {
    /** 성별 정보를 반환합니다. */
    public ACEPublicStaticConfig.ACEGender getGender();

    /** 나이 정보를 반환합니다. */
    public Integer getAge();

    /** 결혼유무 정보를 반환합니다. */
    public ACEPublicStaticConfig.ACEMaritalStatus getMeritalStatus();
}
