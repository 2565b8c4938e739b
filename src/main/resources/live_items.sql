-- The web site's live_items database (MariaDB): the tables and columns LotsDAO and LotDAO read.
CREATE TABLE live_auctions (
  id_number INT NOT NULL PRIMARY KEY,
  short_desc VARCHAR(255),
  auction_status VARCHAR(20),
  silent_online_proxy_bidding VARCHAR(5)
);

-- item_number is the row's id; item_id is the lot number ("12A"), item_id_order its sort value.
-- ring_auction_id names the ring auction that sells a lot of live_auction_id's inventory.
CREATE TABLE live_items (
  item_number INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  live_auction_id INT NOT NULL,
  ring_auction_id INT,
  item_id VARCHAR(20) NOT NULL,
  item_id_order DECIMAL(12,2) NOT NULL,
  title VARCHAR(255),
  category_id INT,
  feature_flag VARCHAR(5) NOT NULL DEFAULT 'False',
  bold_flag VARCHAR(5) NOT NULL DEFAULT 'False',
  arrow_flag VARCHAR(5) NOT NULL DEFAULT 'False',
  start_date_time DATETIME,
  end_date_time DATETIME,
  status VARCHAR(20),
  KEY live_items_order (live_auction_id, item_id_order)
);

-- The lots a member tracks: item_id holds live_items.item_number.
CREATE TABLE member_items (
  member_id VARCHAR(50) NOT NULL,
  auction_id INT NOT NULL,
  item_id INT NOT NULL,
  PRIMARY KEY (member_id, auction_id, item_id)
);

CREATE TABLE live_bidders (
  bidder_id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  bidder_user_id VARCHAR(50) NOT NULL
);

-- live_item_id holds live_items.item_number.
CREATE TABLE live_bids (
  bid_id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  live_auction_id INT NOT NULL,
  live_item_id INT NOT NULL,
  bidder_id INT NOT NULL,
  bid_amount DECIMAL(12,2) NOT NULL
);
