/*
 * MyBatis mapper for CoinRecord rows with no primary-key methods, so every read, update and delete
 * goes through CoinRecordExample criteria.
 */
package com.jalsarel.webserverar.client;

import com.jalsarel.webserverar.model.CoinRecord;
import com.jalsarel.webserverar.model.CoinRecordExample;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface CoinRecordMapper {

	int countByExample(CoinRecordExample example);

	int deleteByExample(CoinRecordExample example);

    int insert(CoinRecord row);

    int insertSelective(CoinRecord row);

	List<CoinRecord> selectByExample(CoinRecordExample example);

	/**
	 * record supplies the new values and example picks the rows to change, both bound by name.
	 */
	int updateByExampleSelective(@Param("record") CoinRecord record,
			@Param("example") CoinRecordExample example);

	int updateByExample(@Param("record") CoinRecord record,
			@Param("example") CoinRecordExample example);

}
