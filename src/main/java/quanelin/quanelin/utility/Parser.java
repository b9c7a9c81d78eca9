/*
 * Converts MiniMessage markup into Adventure components, or into legacy colour-code strings for
 * Spigot. The component variants explicitly turn italic off. The Spigot variants leave decoration
 * as written.
 */
package quanelin.quanelin.utility;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;

public class Parser {

    public static void parseKyori(ConsoleCommandSender sender, String message){
        // Setting italic explicitly to false overrides any inherited or default italic style.
        Component parsed = MiniMessage.miniMessage().deserialize(message).decoration(TextDecoration.ITALIC, false);
        sender.sendMessage(parsed);
    }

    public static List<Component> parseKyori(List<String> message){

        List<Component> parsed= new ArrayList<Component>();

        for( int i =0;i< message.size();i++){
            // Inserting at index i just appends, because the list grows in step. The output keeps
            // the input order and size.
            parsed.add(i,MiniMessage.miniMessage().deserialize(message.get(i)).decoration(TextDecoration.ITALIC, false));
        }




        return parsed;
    }

    public static Component parseKyori(String message){
        return MiniMessage.miniMessage().deserialize(message).decoration(TextDecoration.ITALIC, false);
    }






    /**
     * The hover text is shown as plain text, without MiniMessage parsing. Clicking runs the
     * command as the player who clicks.
     */
    public static Component parseKyoriCmd(String message,String command,String messaggioHover){
        return MiniMessage.miniMessage().deserialize(message).decoration(TextDecoration.ITALIC, false)
                .hoverEvent(Component.text(messaggioHover)).clickEvent(ClickEvent.runCommand(command));
    }

    public static void parseKyori(Player sender, String message){
        Component parsed = MiniMessage.miniMessage().deserialize(message).decoration(TextDecoration.ITALIC, false);
        sender.sendMessage(parsed);
    }

    public static String parseKyoriString(Component message){
        // Turns a component back into a MiniMessage string, the reverse of parseKyori.
        return  MiniMessage.miniMessage().serialize((message));
    }




    //Parser spigot

    public static String  parseKyoriSpigot(String message){
        Component parsed = MiniMessage.miniMessage().deserialize(message);
            // hexColors with the repeated-character format writes hex colours as §x followed by
            // six §-prefixed digits, the form Spigot reads; named colours stay single codes.
            return LegacyComponentSerializer.builder()
                    .hexColors()
                    .useUnusualXRepeatedCharacterHexFormat()
                    .build()
                    .serialize(parsed);



    }
    public static List<String> parseKyoriSpigot(List<String> messages){
        List<String> parsed = new ArrayList<>();
        // One serializer is built and reused for every line in the list.
        LegacyComponentSerializer serializer = LegacyComponentSerializer.builder()
                .hexColors()
                .useUnusualXRepeatedCharacterHexFormat()
                .build();
        for (String message : messages) {
            Component component = MiniMessage.miniMessage().deserialize(message);
            parsed.add(serializer.serialize(component));
        }

        return parsed;
    }
}
