package net.quarora.crm.util;

import java.io.Serializable;
import java.util.List;

import net.quarora.crm.widget.filter.workflow.FilterOptionModel;

/**
 * 筛选选项列表的序列化包装，作为"Tag_Options"传给选择页面
 */
public class SerializableParams implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<FilterOptionModel> params;

	public SerializableParams(List<FilterOptionModel> params) {
		this.params = params;
	}

	public List<FilterOptionModel> getParams() {
		return params;
	}
}
