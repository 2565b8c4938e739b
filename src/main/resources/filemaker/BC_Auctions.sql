-- The FileMaker file BC_Auctions: the tables and fields the program's own SQL reads and writes,
-- spelled as the code spells them. Number fields are DOUBLE PRECISION, text VARCHAR, dates DATE,
-- timestamps TIMESTAMP. Serials are auto-entered, as FileMaker does. This is the current file:
-- every optional feature (AMFunction, absentee-bid deletes, upload timestamps, extra upload fields,
-- seller numbers, XCharge fields, Cust_LotsApproved) is present; FTP uploads (Auction.UseFTP)
-- and upload by lot numbers (AMFunction.LotNumbers) are not, so an upload sends its images and
-- takes a lot range from the Admin row. Flags are FileMaker "Yes"/"No" text; containers are BLOBs.
-- A small sample auction (100) to start the program against follows the tables.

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
    zc_JavaFunction_UploadUser VARCHAR,
    AuctionName VARCHAR,
    Currency VARCHAR,
    TimeZone VARCHAR,
    StartDate DATE,
    Location VARCHAR,
    Description VARCHAR,
    InventoryDataAuctionID DOUBLE PRECISION,
    RegistrationDataAuctionID DOUBLE PRECISION,
    AutoCutoff VARCHAR,
    AM_UseControlNumbers VARCHAR,
    Check_DownloadAsPending VARCHAR,
    Check_AbsBids_AllBidsToMax VARCHAR,
    ExecuteAbsBidsInAM VARCHAR,
    ForceExternalIDs VARCHAR,
    FreeFlowModeOn VARCHAR,
    UseStartBiddingButton VARCHAR,
    SilentOnlineProxyBidding VARCHAR,
    StateUpload VARCHAR,
    ImageSource VARCHAR,
    DefaultImageFolder VARCHAR,
    AuctionLogo BLOB,
    AuctionPhoto BLOB
);

CREATE TABLE Inventory (
    "zk.RecordSerial" DOUBLE PRECISION DEFAULT NEXT VALUE FOR RecordSerial,
    "zk.AuctionID.t" DOUBLE PRECISION,
    zk_AMFunctionID VARCHAR,
    zc_UploadTS TIMESTAMP,
    LotNumber VARCHAR,
    ControlNumber VARCHAR,
    ExternalID VARCHAR,
    Title VARCHAR,
    Description VARCHAR,
    AuctionType VARCHAR,
    CombinedType VARCHAR,
    CombinedLotNumbers VARCHAR,
    Offline VARCHAR,
    QuantityAvail DOUBLE PRECISION,
    StartBid DOUBLE PRECISION,
    BidIncrement DOUBLE PRECISION,
    ReservePrice DOUBLE PRECISION,
    ListValueLow DOUBLE PRECISION,
    ListValueHigh DOUBLE PRECISION,
    FixedPrice DOUBLE PRECISION,
    Surcharge DOUBLE PRECISION,
    CattleHeiferPriceBack DOUBLE PRECISION,
    DownBidding VARCHAR,
    PercentageBid VARCHAR,
    LowestBidAllowed DOUBLE PRECISION,
    AlternateBidding VARCHAR,
    "zk.SellerNumber.t" VARCHAR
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

CREATE TABLE BidIncrements (
    "zk.RecordSerial" DOUBLE PRECISION DEFAULT NEXT VALUE FOR RecordSerial,
    "zk.AuctionID.t" DOUBLE PRECISION,
    BidFrom DOUBLE PRECISION,
    Bid DOUBLE PRECISION
);

CREATE TABLE BidIncrementsAlt (
    "zk.RecordSerial" DOUBLE PRECISION DEFAULT NEXT VALUE FOR RecordSerial,
    "zk.AuctionID.t" DOUBLE PRECISION,
    BidIncrement1 DOUBLE PRECISION,
    BidIncrement2 DOUBLE PRECISION,
    UseIncrement VARCHAR
);

CREATE TABLE Inventory_Links (
    "zk.RecordSerial" DOUBLE PRECISION DEFAULT NEXT VALUE FOR RecordSerial,
    "zk.AuctionID.t" DOUBLE PRECISION,
    "zk.RecordSerial_LotInv" DOUBLE PRECISION,
    Title VARCHAR,
    URL VARCHAR
);

CREATE TABLE Inventory_Images (
    "zk.RecordSerial" DOUBLE PRECISION DEFAULT NEXT VALUE FOR RecordSerial,
    "zk.AuctionID.t" DOUBLE PRECISION,
    "zk.RecordSerial_LotInv" DOUBLE PRECISION,
    Sequence DOUBLE PRECISION,
    ImageName VARCHAR,
    Image BLOB,
    Thumbnail BLOB
);

CREATE TABLE Documents (
    "zk.RecordSerial" DOUBLE PRECISION DEFAULT NEXT VALUE FOR RecordSerial,
    "zk.AuctionID.t" DOUBLE PRECISION,
    "zk.RecordSerial_LotInv" DOUBLE PRECISION,
    Title VARCHAR,
    FileName VARCHAR,
    Document BLOB
);

CREATE TABLE AbsenteeBids (
    "zk.RecordSerial" DOUBLE PRECISION DEFAULT NEXT VALUE FOR RecordSerial,
    "zk.AuctionID.t" DOUBLE PRECISION,
    LotNumber VARCHAR,
    InternetBidderID VARCHAR,
    BidderNumber DOUBLE PRECISION,
    BidAmount DOUBLE PRECISION,
    Quantity DOUBLE PRECISION,
    BidPlaced TIMESTAMP
);

CREATE TABLE SalesData (
    "zk.RecordSerial" DOUBLE PRECISION DEFAULT NEXT VALUE FOR RecordSerial,
    "zk.AuctionID.t" DOUBLE PRECISION,
    LotNumber VARCHAR,
    LotTitle VARCHAR,
    LotAuctionType VARCHAR,
    CombinedType VARCHAR,
    CombinedWith VARCHAR,
    CombinedGroupID VARCHAR,
    LotQuantity DOUBLE PRECISION,
    LotPrice DOUBLE PRECISION,
    PercentBid DOUBLE PRECISION,
    Surcharge DOUBLE PRECISION,
    LotBidderID VARCHAR,
    LotBidderNumber VARCHAR,
    LotStatus VARCHAR,
    Flag_BidDown VARCHAR,
    Flag_PercentBid VARCHAR,
    PostToInternet VARCHAR DEFAULT 'Yes'
);

CREATE TABLE Invoices (
    InvoiceID DOUBLE PRECISION,
    "zk.AuctionID.t" DOUBLE PRECISION,
    InternetBidderID VARCHAR,
    BidderNumber DOUBLE PRECISION,
    BidderName VARCHAR,
    InvoiceDate DATE,
    Total DOUBLE PRECISION,
    BalanceDue DOUBLE PRECISION
);

CREATE TABLE Payments (
    "zk.RecordSerial" DOUBLE PRECISION DEFAULT NEXT VALUE FOR RecordSerial,
    InvoiceID DOUBLE PRECISION,
    "zk.AuctionID.t" DOUBLE PRECISION,
    Amount DOUBLE PRECISION,
    PaymentDate DATE,
    Method VARCHAR,
    Reference VARCHAR,
    Source VARCHAR
);

-- Sample auction 100. Lots: 1 One Lot, 2 Quantity x Price, 3 Choice, 4-5 a group combined as One
-- Lot, 6 an offline lot. Lot serials are 1001-1006, bidder serials 2001-2003.
INSERT INTO Auction (Auction_ID, AuctionName, Currency, TimeZone, StartDate, Location, Description,
    AutoCutoff, AM_UseControlNumbers, Check_DownloadAsPending, Check_AbsBids_AllBidsToMax, ExecuteAbsBidsInAM,
    ForceExternalIDs, FreeFlowModeOn, UseStartBiddingButton, SilentOnlineProxyBidding, StateUpload, ImageSource)
VALUES (100, 'Spring Farm Equipment & Cattle Sale', 'USD', 'America/Chicago', DATE '2027-04-17', 'Sale Barn, Ames IA',
    'Tractors, tools and bred heifers.', 'Yes', 'No', 'No', 'No', 'Yes', 'No', 'Yes', 'No', 'Yes', 'No', 'FileMaker');

INSERT INTO BidIncrements ("zk.AuctionID.t", BidFrom, Bid) VALUES (100, 0, 5), (100, 100, 10), (100, 1000, 50);
INSERT INTO BidIncrementsAlt ("zk.AuctionID.t", BidIncrement1, BidIncrement2, UseIncrement) VALUES (100, 25, 50, 'Yes');

INSERT INTO Inventory ("zk.RecordSerial", "zk.AuctionID.t", LotNumber, ControlNumber, ExternalID, Title, Description,
    AuctionType, CombinedType, CombinedLotNumbers, Offline, QuantityAvail, StartBid, BidIncrement, ReservePrice,
    ListValueLow, ListValueHigh, DownBidding, PercentageBid, AlternateBidding, "zk.SellerNumber.t") VALUES
    (1001, 100, '1', 'C101', 'E1', 'John Deere 4020 tractor', 'Runs well.', 'One Lot', NULL, NULL, 'No', 1, 1000, 100, 2500, 3000, 5000, 'No', 'No', 'No', '7'),
    (1002, 100, '2', 'C102', 'E2', 'Bred heifers, price per head', NULL, 'Quantity x Price', NULL, NULL, 'No', 10, 500, 25, 0, 900, 1200, 'No', 'No', 'Yes', '8'),
    (1003, 100, '3', 'C103', 'E3', 'Choice of three round bales', NULL, 'Choice', NULL, NULL, 'No', 3, 20, 5, 0, 40, 60, 'No', 'No', 'No', NULL),
    (1004, 100, '4', 'C104', 'E4', 'Hay rake', NULL, 'Combined', 'One Lot', '4, 5', 'No', 1, 100, 10, 0, 200, 300, 'No', 'No', 'No', NULL),
    (1005, 100, '5', 'C105', 'E5', 'Hay tedder', NULL, 'Combined', 'One Lot', '4, 5', 'No', 1, 100, 10, 0, 200, 300, 'No', 'No', 'No', NULL),
    (1006, 100, '6', 'C106', 'E6', 'Box of shop tools (floor only)', NULL, 'One Lot', NULL, NULL, 'Yes', 1, 10, 5, 0, 20, 50, 'No', 'No', 'No', NULL);

INSERT INTO Inventory_Links ("zk.AuctionID.t", "zk.RecordSerial_LotInv", Title, URL) VALUES
    (100, 1001, 'Service history', 'http://localhost/lots/1/history.html');

INSERT INTO Bidders ("zk.RecordSerial", "zk.AuctionID.t", InternetBidderID, BidderLocation, BidderNumber, Password,
    FirstName, LastName, City, State, Country, Email, Requested, Status, TaxExempt, BuyStatus, ApprovedNumberOfLots, Source) VALUES
    (2001, 100, 'jsmith', 'Internet', 501, 'secret1', 'John', 'Smith', 'Ames', 'IA', 'USA', 'jsmith@example.com', 5000, 'OK', 'No', 'Approved', 0, 'Bidder Central'),
    (2002, 100, 'mjones', 'Internet', NULL, 'secret2', 'Mary', 'Jones', 'Boone', 'IA', 'USA', 'mjones@example.com', 2000, 'Not Approved', 'No', 'Limited', 2, 'Bidder Central'),
    (2003, 100, NULL, 'Onsite', 101, NULL, 'Bill', 'Brown', 'Nevada', 'IA', 'USA', NULL, 0, 'OK', 'Yes', NULL, 0, 'Registration');

INSERT INTO Cust_LotsApproved ("zk.AuctionID.t", "zk.RecordSerial_Bidder", InternetBidderID, LotNumber, Amount, BuyItNow) VALUES
    (100, 2002, 'mjones', '2', 1500, 0),
    (100, 2002, 'mjones', '3', 100, 1);

INSERT INTO Auction_BidderNumberRange (zk_AuctionID, Source, Location, NumberBegin) VALUES
    (100, 'Bidder Central', 'Internet', 500),
    (100, 'Registration', 'Onsite', 100);

INSERT INTO AbsenteeBids ("zk.AuctionID.t", LotNumber, InternetBidderID, BidderNumber, BidAmount, Quantity, BidPlaced) VALUES
    (100, '1', 'jsmith', 501, 2600, 1, TIMESTAMP '2027-04-16 18:30:00'),
    (100, '2', NULL, 101, 950, 5, TIMESTAMP '2027-04-16 19:00:00');

INSERT INTO SalesData ("zk.AuctionID.t", LotNumber, LotTitle, LotAuctionType, LotQuantity, LotPrice, LotBidderID,
    LotBidderNumber, LotStatus, PostToInternet) VALUES
    (100, '6', 'Box of shop tools (floor only)', 'One Lot', 1, 35, NULL, '101', 'Sold', 'Yes');

INSERT INTO Invoices (InvoiceID, "zk.AuctionID.t", InternetBidderID, BidderNumber, BidderName, InvoiceDate, Total, BalanceDue) VALUES
    (1, 100, 'jsmith', 501, 'John Smith', DATE '2027-04-17', 2650, 2650),
    (2, 100, NULL, 101, 'Bill Brown', DATE '2027-04-17', 35, 0);

INSERT INTO Admin (Java_AuctionID, Java_Function, Java_LotIDFrom, Java_LotIDTo) VALUES (100, 'Upload', '1', '6');
