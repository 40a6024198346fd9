-- Tables of the stand-in T1 cloud database (see T1CloudServer.java), as the app's SQL uses them:
-- user (RegisterActivity's insert), myservers (ServerInfoActivity's favourites).
CREATE TABLE IF NOT EXISTS `user` (
  `id` INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  `xboxid` VARCHAR(255) NULL,
  `username` VARCHAR(64) NOT NULL UNIQUE,
  `password` VARCHAR(255) NULL,
  `nickname` VARCHAR(255) NULL,
  `qq` VARCHAR(32) NULL,
  `useremail` VARCHAR(255) NULL,
  `usertx` VARCHAR(255) NULL,
  `signature` VARCHAR(255) NULL,
  `title` VARCHAR(255) NULL,
  `appid` VARCHAR(255) NULL,
  `viptime` VARCHAR(32) NULL,
  `money` INT NOT NULL DEFAULT 0,
  `exp` INT NOT NULL DEFAULT 0,
  `admin` VARCHAR(32) NULL,
  `creattime` VARCHAR(32) NULL,
  `banned` VARCHAR(8) NULL,
  `banned_reason` VARCHAR(255) NULL,
  `ip` VARCHAR(64) NULL,
  `user_token` VARCHAR(255) NULL,
  `signtime` VARCHAR(32) NULL,
  `invitecode` VARCHAR(64) NULL,
  `invitetotal` INT NOT NULL DEFAULT 0,
  `inviter` VARCHAR(64) NULL,
  `device` VARCHAR(255) NULL,
  `zcdevice` VARCHAR(255) NULL
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `myservers` (
  `id` INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  `ip` VARCHAR(255) NOT NULL,
  `port` VARCHAR(16) NOT NULL,
  `user_id` VARCHAR(64) NOT NULL
) DEFAULT CHARSET=utf8mb4;
