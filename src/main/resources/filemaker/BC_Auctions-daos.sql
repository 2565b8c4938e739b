-- The FileMaker file BC_Auctions, continued (run after BC_Auctions.sql): the tables and fields the
-- model.fm8 DAOs read and write, and a small sample auction (100) to start the program against.
-- Flags are FileMaker "Yes"/"No" text; containers are BLOBs. Auction.UseFTP is left out on purpose:
-- this file does not support FTP uploads, so an upload sends its images itself.

ALTER TABLE Auction ADD COLUMN IF NOT EXISTS AuctionName VARCHAR;
ALTER TABLE Auction ADD COLUMN IF NOT EXISTS Currency VARCHAR;
ALTER TABLE Auction ADD COLUMN IF NOT EXISTS TimeZone VARCHAR;
ALTER TABLE Auction ADD COLUMN IF NOT EXISTS StartDate DATE;
ALTER TABLE Auction ADD COLUMN IF NOT EXISTS Location VARCHAR;
ALTER TABLE Auction ADD COLUMN IF NOT EXISTS Description VARCHAR;
ALTER TABLE Auction ADD COLUMN IF NOT EXISTS InventoryDataAuctionID DOUBLE PRECISION;
ALTER TABLE Auction ADD COLUMN IF NOT EXISTS RegistrationDataAuctionID DOUBLE PRECISION;
ALTER TABLE Auction ADD COLUMN IF NOT EXISTS AutoCutoff VARCHAR;
ALTER TABLE Auction ADD COLUMN IF NOT EXISTS AM_UseControlNumbers VARCHAR;
ALTER TABLE Auction ADD COLUMN IF NOT EXISTS Check_DownloadAsPending VARCHAR;
ALTER TABLE Auction ADD COLUMN IF NOT EXISTS Check_AbsBids_AllBidsToMax VARCHAR;
ALTER TABLE Auction ADD COLUMN IF NOT EXISTS ExecuteAbsBidsInAM VARCHAR;
ALTER TABLE Auction ADD COLUMN IF NOT EXISTS ForceExternalIDs VARCHAR;
ALTER TABLE Auction ADD COLUMN IF NOT EXISTS FreeFlowModeOn VARCHAR;
ALTER TABLE Auction ADD COLUMN IF NOT EXISTS UseStartBiddingButton VARCHAR;
ALTER TABLE Auction ADD COLUMN IF NOT EXISTS SilentOnlineProxyBidding VARCHAR;
ALTER TABLE Auction ADD COLUMN IF NOT EXISTS StateUpload VARCHAR;
ALTER TABLE Auction ADD COLUMN IF NOT EXISTS ImageSource VARCHAR;
ALTER TABLE Auction ADD COLUMN IF NOT EXISTS DefaultImageFolder VARCHAR;
ALTER TABLE Auction ADD COLUMN IF NOT EXISTS AuctionLogo BLOB;
ALTER TABLE Auction ADD COLUMN IF NOT EXISTS AuctionPhoto BLOB;

ALTER TABLE Inventory ADD COLUMN IF NOT EXISTS LotNumber VARCHAR;
ALTER TABLE Inventory ADD COLUMN IF NOT EXISTS ControlNumber VARCHAR;
ALTER TABLE Inventory ADD COLUMN IF NOT EXISTS ExternalID VARCHAR;
ALTER TABLE Inventory ADD COLUMN IF NOT EXISTS Title VARCHAR;
ALTER TABLE Inventory ADD COLUMN IF NOT EXISTS Description VARCHAR;
ALTER TABLE Inventory ADD COLUMN IF NOT EXISTS AuctionType VARCHAR;
ALTER TABLE Inventory ADD COLUMN IF NOT EXISTS CombinedType VARCHAR;
ALTER TABLE Inventory ADD COLUMN IF NOT EXISTS CombinedLotNumbers VARCHAR;
ALTER TABLE Inventory ADD COLUMN IF NOT EXISTS Offline VARCHAR;
ALTER TABLE Inventory ADD COLUMN IF NOT EXISTS QuantityAvail DOUBLE PRECISION;
ALTER TABLE Inventory ADD COLUMN IF NOT EXISTS StartBid DOUBLE PRECISION;
ALTER TABLE Inventory ADD COLUMN IF NOT EXISTS BidIncrement DOUBLE PRECISION;
ALTER TABLE Inventory ADD COLUMN IF NOT EXISTS ReservePrice DOUBLE PRECISION;
ALTER TABLE Inventory ADD COLUMN IF NOT EXISTS ListValueLow DOUBLE PRECISION;
ALTER TABLE Inventory ADD COLUMN IF NOT EXISTS ListValueHigh DOUBLE PRECISION;
ALTER TABLE Inventory ADD COLUMN IF NOT EXISTS FixedPrice DOUBLE PRECISION;
ALTER TABLE Inventory ADD COLUMN IF NOT EXISTS Surcharge DOUBLE PRECISION;
ALTER TABLE Inventory ADD COLUMN IF NOT EXISTS CattleHeiferPriceBack DOUBLE PRECISION;
ALTER TABLE Inventory ADD COLUMN IF NOT EXISTS DownBidding VARCHAR;
ALTER TABLE Inventory ADD COLUMN IF NOT EXISTS PercentageBid VARCHAR;
ALTER TABLE Inventory ADD COLUMN IF NOT EXISTS LowestBidAllowed DOUBLE PRECISION;
ALTER TABLE Inventory ADD COLUMN IF NOT EXISTS AlternateBidding VARCHAR;
ALTER TABLE Inventory ADD COLUMN IF NOT EXISTS "zk.SellerNumber.t" VARCHAR;

CREATE TABLE IF NOT EXISTS BidIncrements (
    "zk.RecordSerial" DOUBLE PRECISION DEFAULT NEXT VALUE FOR RecordSerial,
    "zk.AuctionID.t" DOUBLE PRECISION,
    BidFrom DOUBLE PRECISION,
    Bid DOUBLE PRECISION
);

CREATE TABLE IF NOT EXISTS BidIncrementsAlt (
    "zk.RecordSerial" DOUBLE PRECISION DEFAULT NEXT VALUE FOR RecordSerial,
    "zk.AuctionID.t" DOUBLE PRECISION,
    BidIncrement1 DOUBLE PRECISION,
    BidIncrement2 DOUBLE PRECISION,
    UseIncrement VARCHAR
);

CREATE TABLE IF NOT EXISTS Inventory_Links (
    "zk.RecordSerial" DOUBLE PRECISION DEFAULT NEXT VALUE FOR RecordSerial,
    "zk.AuctionID.t" DOUBLE PRECISION,
    "zk.RecordSerial_LotInv" DOUBLE PRECISION,
    Title VARCHAR,
    URL VARCHAR
);

CREATE TABLE IF NOT EXISTS Inventory_Images (
    "zk.RecordSerial" DOUBLE PRECISION DEFAULT NEXT VALUE FOR RecordSerial,
    "zk.AuctionID.t" DOUBLE PRECISION,
    "zk.RecordSerial_LotInv" DOUBLE PRECISION,
    Sequence DOUBLE PRECISION,
    ImageName VARCHAR,
    Image BLOB,
    Thumbnail BLOB
);

CREATE TABLE IF NOT EXISTS Documents (
    "zk.RecordSerial" DOUBLE PRECISION DEFAULT NEXT VALUE FOR RecordSerial,
    "zk.AuctionID.t" DOUBLE PRECISION,
    "zk.RecordSerial_LotInv" DOUBLE PRECISION,
    Title VARCHAR,
    FileName VARCHAR,
    Document BLOB
);

CREATE TABLE IF NOT EXISTS AbsenteeBids (
    "zk.RecordSerial" DOUBLE PRECISION DEFAULT NEXT VALUE FOR RecordSerial,
    "zk.AuctionID.t" DOUBLE PRECISION,
    LotNumber VARCHAR,
    InternetBidderID VARCHAR,
    BidderNumber DOUBLE PRECISION,
    BidAmount DOUBLE PRECISION,
    Quantity DOUBLE PRECISION,
    BidPlaced TIMESTAMP
);

CREATE TABLE IF NOT EXISTS SalesData (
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

CREATE TABLE IF NOT EXISTS Invoices (
    InvoiceID DOUBLE PRECISION,
    "zk.AuctionID.t" DOUBLE PRECISION,
    InternetBidderID VARCHAR,
    BidderNumber DOUBLE PRECISION,
    BidderName VARCHAR,
    InvoiceDate DATE,
    Total DOUBLE PRECISION,
    BalanceDue DOUBLE PRECISION
);

CREATE TABLE IF NOT EXISTS Payments (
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
