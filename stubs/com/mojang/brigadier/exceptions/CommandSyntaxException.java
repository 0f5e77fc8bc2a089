// Stand-in for Brigadier's CommandSyntaxException: a command failure with a message for the user.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) { super(message); }
}
