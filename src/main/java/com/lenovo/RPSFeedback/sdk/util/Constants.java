package com.lenovo.RPSFeedback.sdk.util;

/**
 * @Description: define useful constants here.
 */
public interface Constants {

	// Quick reference for x.y.x here
	// x means major version;
	// y means big version;
	// z means small version;

	public static final String SDK_VERSION = "0.3";
	// 与服务器约定的分隔符
	public static final String SEPERATOR_CHAR = "\u0001";
	public static final String DEFAULT_SERVER_DOMAIN = "http://feedback.example";

	public static final String SERVER_HOST = DEFAULT_SERVER_DOMAIN
			+ "/feedback";

	public static final String CHANNEL_DEFAULT = "All";

	public interface SharedPreference {

		/**
		 * 配置的key的共享文件
		 */
		public static final String COMMON = "FeedbackCommon";
		/**
		 * 更新时间和状态的共享文件
		 */
		public static final String CONFIGUPDATE = "FeedbackConfigUpdate";
		/**
		 * PlusUtil类的常量key值的共享文件
		 */
		public static final String PLUSUTIL = "FeedbackPlusUtil";
	}

	public interface Task {
		/**
		 * 任务类型定义
		 * 
		 * TASK_TYPE_CONFIG = 0 获取配置信息任务 TASK_TYPE_MSG_SEND =
		 * 1 发送消息任务 TASK_TYPE_MSG_QUERY = 2 查询消息任务 TASK_TYPE_MSG_VOTE = 3 消息投票数目+1
		 * 任务
		 * 
		 */
		public enum TaskType {
			TASK_TYPE_CONFIG, TASK_TYPE_MSG_SEND, TASK_TYPE_MSG_QUERY, TASK_TYPE_MSG_VOTE
		}

		/**
		 * 获取配置任务须带的header的类型标识
		 * */
		public interface HeaderType {
			/**
			 * TaskType.TASK_TYPE_CONFIG的header中开始标识:CONFIG:value
			 */
			public enum ConfigType {
				CONFIG // 0 获取配置更新
			}

			/**
			 * TaskType.TASK_TYPE_MSG_SEND、TASK_TYPE_MSG_QUERY、
			 * TASK_TYPE_MSG_VOTE的header中开始标识:MESSAGE:value
			 */
			public enum MsgType {
				MESSAGE
			}
		}
	}

	public interface Http {
		public static final String HTTP_HEADER_HOST = "Host";
	}

	public interface MsgConstants {
		public enum DataType {
			MSG, UNKNOW, PIC, LOG, OTHER
		}
	}

	public interface ServerConfig {

		/**
		 * 有关发送消息的配置常量定义
		 */
		public interface MsgConfigConst {
			final boolean ENABLE_DEFAULT = true;
			final String CATEGORY_ENABLE = "MsgEnable";
		}

		/**
		 * 有关本地结果更新间隔的配置常量定义
		 */
		public interface UpdateIntervalConst {
			final String CATEGORY = "UpdateInterval";
			final int INTERVAL_MINUTE_DEFAULT = 360;
			final String KEY_TIMESTAMP = "LastUpdateTimestamp";

		}

		/**
		 * 有关http超时的配置常量定义
		 */
		public interface HttpTimeoutConst {
			public final static int SECOND_DEFAULT = 20;
			public String CATEGORY = "HttpTimeout";
		}
	}

	public interface Network {
		// 状态定义
		public final static int STATUS_NOTCONCERN = 0; // 不关心
		public final static int STATUS_OFFLINE = 1; // 离线状态
		public final static int STATUS_WIFI = 2; // WIFI,不收费
		public final static int STATUS_3G4G = 3; // 3G,4g,收费
		public final static int STATUS_2G = 4; // 2G,收费
	}
}
