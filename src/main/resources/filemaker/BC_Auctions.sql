-- The FileMaker file BC_Auctions: the tables and fields the program's own SQL reads and writes,
-- spelled as the code spells them. Number fields are DOUBLE PRECISION, text VARCHAR, dates DATE,
-- timestamps TIMESTAMP. Serials are auto-entered, as FileMaker does. This is the current file:
-- every optional feature (AMFunction, absentee-bid deletes, upload timestamps, extra upload fields,
-- seller numbers, XCharge fields, Cust_LotsApproved) is present. BC_Auctions-daos.sql extends it.

CREATE SEQUENCE IF NOT EXISTS RecordSerial START WITH 10000;

CREATE TABLE Admin (
    Java_AuctionID DOUBLE PRECISION,
    Java_Function VARCHAR,
    Java_LotID VARCHAR,
    Java_LotIDFrom VARCHAR,
    Java_LotIDTo VARCHAR,
    Java_BidderID VARCHAR,
    Java_TitleHTML VARCHAR,
    Java_DescHTML VARCHAR,
    Java_SN DOUBLE PRECISION,
    Java_CattleCountry VARCHAR,
    Java_CattleOversizeLoad DOUBLE PRECISION,
    Java_DeleteBidsFlag DOUBLE PRECISION
);

CREATE TABLE AMFunction (
    zk_AMFunctionID VARCHAR,
    Progress DOUBLE PRECISION,
    CompleteTimeStamp TIMESTAMP
);

CREATE TABLE Auction (
    Auction_ID DOUBLE PRECISION,
    zc_JavaFunction_UploadComplete DOUBLE PRECISION,
    zc_JavaFunction_UploadUser VARCHAR
);

CREATE TABLE Inventory (
    "zk.RecordSerial" DOUBLE PRECISION DEFAULT NEXT VALUE FOR RecordSerial,
    "zk.AuctionID.t" DOUBLE PRECISION,
    zk_AMFunctionID VARCHAR,
    zc_UploadTS TIMESTAMP
);

CREATE TABLE AbsBidsDelete (
    "zk.AuctionID.t" DOUBLE PRECISION,
    "zk.RecordSerial_LotInv" DOUBLE PRECISION,
    LotNumber VARCHAR,
    Done DOUBLE PRECISION
);

CREATE TABLE Bidders (
    "zk.RecordSerial" DOUBLE PRECISION DEFAULT NEXT VALUE FOR RecordSerial,
    "zk.AuctionID.t" DOUBLE PRECISION,
    InternetBidderID VARCHAR,
    BidderLocation VARCHAR,
    BidderNumber DOUBLE PRECISION,
    Password VARCHAR,
    FirstName VARCHAR,
    LastName VARCHAR,
    Address VARCHAR,
    City VARCHAR,
    State VARCHAR,
    PostalCode VARCHAR,
    Country VARCHAR,
    Phone VARCHAR,
    PhoneCell VARCHAR,
    Fax VARCHAR,
    Email VARCHAR,
    Source VARCHAR,
    DriversLicense VARCHAR,
    DOB DATE,
    Requested DOUBLE PRECISION,
    Status VARCHAR,
    Notes VARCHAR,
    Company VARCHAR,
    TaxID VARCHAR,
    TaxExempt VARCHAR,
    BuyStatus VARCHAR,
    ApprovedNumberOfLots DOUBLE PRECISION,
    "zk.SellerID.t" VARCHAR,
    "zk.SellerNumber.t" VARCHAR,
    XCharge_CardType VARCHAR,
    XCharge_SafeID VARCHAR,
    XCharge_ExpMonth VARCHAR,
    XCharge_ExpYear VARCHAR,
    XCharge_LastFour VARCHAR,
    zk_AMFunctionID VARCHAR
);

CREATE TABLE Cust_LotsApproved (
    "zk.AuctionID.t" DOUBLE PRECISION,
    "zk.RecordSerial_Bidder" DOUBLE PRECISION,
    InternetBidderID VARCHAR,
    LotNumber VARCHAR,
    Amount DOUBLE PRECISION,
    BuyItNow DOUBLE PRECISION
);

CREATE TABLE Auction_BidderNumberRange (
    zk_AuctionID DOUBLE PRECISION,
    Source VARCHAR,
    Location VARCHAR,
    NumberBegin DOUBLE PRECISION
);

CREATE TABLE Settings (
    "zk.ProjectionAuIDLotNo.t" VARCHAR,
    "zk.ProjectionImgName.t" VARCHAR
);

CREATE TABLE Resource (
    zc_FlagSendToList_t VARCHAR
);

-- Settings is FileMaker's one-record table of the file's settings.
INSERT INTO Settings VALUES (NULL, NULL);
