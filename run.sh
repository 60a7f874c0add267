#!/bin/sh
# Builds the game and starts it in MicroEmulator's window, with the stand-in score server on this machine.
# Maven options go on to the build: ./run.sh -Dx.char=3
# The server runs in this terminal: type stop to take it down, start to bring it back. Ending it ends the game.
set -e
cd "$(dirname "$0")"
mvn -q package -DskipTests "$@"
PORT=${SCORE_PORT:-8089}
java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=$PORT \
    -Dcom.siemens.IMEI=350000000000001 -Dcom.siemens.MNC=01 -Dcom.siemens.MCC=262 \
    -cp target/microemulator.jar:target/game-stubs.jar:stubs org.microemu.app.Main --device device/device.xml \
    --appclasspath target/game.jar StackAttack2 --propertiesjad target/game.jad &
EMULATOR=$!
trap 'kill $EMULATOR 2>/dev/null' EXIT INT TERM
java -cp target/game-stubs.jar scoreserver.ScoreServer $PORT
