package model.serializable;

import java.io.Serializable;
import java.util.List;

/**
 * Invoices (FMInvoice) to put on the auction server, or, with delete, to take off it.
 */
public class InvoicesUploadPackage implements Serializable
{
	private static final long serialVersionUID = 1L;

	private List invoices;
	private boolean allInvoices;
	private boolean delete;

	public InvoicesUploadPackage(List invoices, boolean allInvoices, boolean delete)
	{
		this.invoices = invoices;
		this.allInvoices = allInvoices;
		this.delete = delete;
	}

	public List getInvoices()
	{
		return invoices;
	}

	public boolean isDelete()
	{
		return delete;
	}
}
