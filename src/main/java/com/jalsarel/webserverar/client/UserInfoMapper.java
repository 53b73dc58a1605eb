/*
 * MyBatis mapper for UserInfo rows keyed by a String userId, pairing key-based select, update and
 * delete with UserInfoExample criteria for counting, listing and bulk changes.
 */
package com.jalsarel.webserverar.client;

import com.jalsarel.webserverar.model.UserInfo;
import com.jalsarel.webserverar.model.UserInfoExample;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface UserInfoMapper {

	int countByExample(UserInfoExample example);

	int deleteByExample(UserInfoExample example);

	int deleteByPrimaryKey(String userId);

    int insert(UserInfo row);

    int insertSelective(UserInfo row);

	List<UserInfo> selectByExample(UserInfoExample example);

    /**
     * Returns null if no user has that id.
     */
    UserInfo selectByPrimaryKey(String userId);

    int updateByPrimaryKeySelective(UserInfo row);

    int updateByPrimaryKey(UserInfo row);

	/**
	 * Binds record and example by name.
	 */
	int updateByExampleSelective(@Param("record") UserInfo record,
			@Param("example") UserInfoExample example);

	int updateByExample(@Param("record") UserInfo record,
			@Param("example") UserInfoExample example);

}
