package quanelin.quanelin.utility;

import quanelin.quanelin.Main;

import org.bukkit.Bukkit;

/**
 * Writes prefixed, coloured lines to the server console, and shows DEBUG lines only when the
 * config's debug flag is true.
 */
public class Logger {
    /**
     * Static, so the plugin is looked up once when Logger is first used.
     */
    static Main plugin = Main.getPlugin(Main.class);

    public static void log(LogLevel logLevel,String message){
        String msg="";
        switch (logLevel){
            case INFO:
                msg= LogLevel.INFO.getType()+message;
                break;
            case ERROR:
                msg= LogLevel.ERROR.getType()+message;
                break;
            case DEBUG:
                // With debug off, msg keeps its initial value and nothing is sent for this call.
                if(plugin.getConfig().getBoolean("debug")){
                    msg= LogLevel.DEBUG.getType()+message;
                }
                break;
            case WARNING:
                msg= LogLevel.WARNING.getType()+message;
                break;
            case SUCCESS:
                msg= LogLevel.SUCCESS.getType()+message;
                break;
            default:
                break;
        }
        if(msg != ""){
            // The MiniMessage markup is turned into a legacy colour-code string, because the
            // console is sent plain text here.
            Bukkit.getConsoleSender().sendMessage(Parser.parseKyoriSpigot(msg));
        }
    }
}
