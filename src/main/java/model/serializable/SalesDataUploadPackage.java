package model.serializable;

import java.util.List;

/**
 * The auction's sales records (FMSalesData) posted to the Internet.
 */
public class SalesDataUploadPackage extends UpdatePackage
{
	private static final long serialVersionUID = 1L;

	private List salesData;

	public SalesDataUploadPackage(List salesData)
	{
		this.salesData = salesData;
	}

	public List getSalesData()
	{
		return salesData;
	}
}
