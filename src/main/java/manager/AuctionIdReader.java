/*
 * Abstract source of one FileMaker request. AuctionManager.run builds an OldAuctionIdReader and
 * calls getAuctionId before getOperation. It then reads only the arguments the chosen operation
 * takes and passes them to that operation's session.
 */
package manager;

/**
 * Reads which auction and which operation FileMaker asks for, and the operation's arguments.
 * getAuctionId reads them; the other getters answer from what it read.
 */
public abstract class AuctionIdReader {
    public abstract String getOperationId();

    public abstract String getAuctionId() throws Exception;

    public abstract String getOperation() throws Exception;

    public abstract String getLotNumber() throws Exception;

    public abstract String getLotNumberFrom() throws Exception;

    public abstract String getLotNumberTo() throws Exception;

    public abstract String getBidder() throws Exception;

    public abstract String getTitle();

    public abstract String getDesc();

    public abstract String getTitleHtml();

    public abstract String getDescHtml();

    public abstract double getLotSerialNumber();

    public abstract boolean getCattleOversizedLoad();

    public abstract String getCattleCountry();

    public abstract boolean getDeleteAbsenteeBids();

    public abstract boolean isSilentOperations();

    /**
     * The three isLotNumber flags go to UploadAuction unchanged, together with the from/to range
     * and the lot number list.
     */
    public abstract boolean isLotNumberLotNumber();

    public abstract boolean isLotNumberControlNumber();

    public abstract boolean isLotNumberExternalID();

    public abstract String getLotNumbers();

    public abstract String getImagesDir();

    public abstract void setAMLogFilePath(String amLogFilePath);

    /**
     * When this gives null, AuctionManager takes the invoice from getLotNumber instead.
     */
    public abstract String getInvoiceId();
}
