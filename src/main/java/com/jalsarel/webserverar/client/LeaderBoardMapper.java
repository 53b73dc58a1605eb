/*
 * MyBatis mapper for LeaderBoard rows; with no key lookups, it selects, counts, updates and
 * deletes only by LeaderBoardExample criteria.
 */
package com.jalsarel.webserverar.client;

import com.jalsarel.webserverar.model.LeaderBoard;
import com.jalsarel.webserverar.model.LeaderBoardExample;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface LeaderBoardMapper {

	int countByExample(LeaderBoardExample example);

	int deleteByExample(LeaderBoardExample example);

    int insert(LeaderBoard row);

    int insertSelective(LeaderBoard row);

	List<LeaderBoard> selectByExample(LeaderBoardExample example);

	/**
	 * Named parameters let the mapping tell the new values from the row filter.
	 */
	int updateByExampleSelective(@Param("record") LeaderBoard record,
			@Param("example") LeaderBoardExample example);

	int updateByExample(@Param("record") LeaderBoard record,
			@Param("example") LeaderBoardExample example);

}
